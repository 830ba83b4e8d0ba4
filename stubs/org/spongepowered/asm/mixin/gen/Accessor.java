package org.spongepowered.asm.mixin.gen;

/** Stand-in for the host's Accessor: skeleton, members follow from the mod's calls. */
public @interface Accessor {
}
