package org.spongepowered.asm.mixin.injection;

/** Stand-in for the host's Redirect: skeleton, members follow from the mod's calls. */
public @interface Redirect {
}
