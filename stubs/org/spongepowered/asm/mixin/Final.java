package org.spongepowered.asm.mixin;

/** Stand-in for the host's Final: skeleton, members follow from the mod's calls. */
public @interface Final {
}
