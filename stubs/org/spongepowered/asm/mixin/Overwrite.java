package org.spongepowered.asm.mixin;

/** Stand-in for the host's Overwrite: skeleton, members follow from the mod's calls. */
public @interface Overwrite {
}
