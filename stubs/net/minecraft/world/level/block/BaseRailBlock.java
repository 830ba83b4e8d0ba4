package net.minecraft.world.level.block;

/** Stand-in for the host's BaseRailBlock: skeleton, members follow from the mod's calls. */
public class BaseRailBlock {
}
