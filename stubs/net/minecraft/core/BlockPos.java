package net.minecraft.core;

/** Stand-in for the host's BlockPos: skeleton, members follow from the mod's calls. */
public class BlockPos {
}
