package org.spongepowered.asm.mixin.injection;

/** Stand-in for the host's Constant: skeleton, members follow from the mod's calls. */
public @interface Constant {
}
