package net.minecraft.world.level.block;

/** Stand-in for the host's AbstractCauldronBlock: skeleton, members follow from the mod's calls. */
public class AbstractCauldronBlock {
}
