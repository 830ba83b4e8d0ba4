package org.spongepowered.asm.mixin.injection;

/** Stand-in for the host's At: skeleton, members follow from the mod's calls. */
public @interface At {
}
