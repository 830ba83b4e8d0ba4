package org.spongepowered.asm.mixin;

/** Stand-in for the host's Mixin: skeleton, members follow from the mod's calls. */
public @interface Mixin {
}
