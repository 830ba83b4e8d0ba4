package net.minecraft.world.level.block;

/** Stand-in for the host's WallTorchBlock: skeleton, members follow from the mod's calls. */
public class WallTorchBlock {
}
