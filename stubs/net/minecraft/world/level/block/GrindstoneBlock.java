package net.minecraft.world.level.block;

/** Stand-in for the host's GrindstoneBlock: skeleton, members follow from the mod's calls. */
public class GrindstoneBlock {
}
