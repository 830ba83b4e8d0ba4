package net.minecraft.world.level.block;

/** Stand-in for the host's BonemealableBlock: skeleton, members follow from the mod's calls. */
public class BonemealableBlock {
}
