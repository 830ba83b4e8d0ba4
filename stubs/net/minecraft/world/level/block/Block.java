package net.minecraft.world.level.block;

/** Stand-in for the host's Block: skeleton, members follow from the mod's calls. */
public class Block {
}
