package net.minecraft.world.level.block;

/** Stand-in for the host's NetherWartBlock: skeleton, members follow from the mod's calls. */
public class NetherWartBlock {
}
