package net.minecraft.world.level.levelgen;

/** Stand-in for the host's Heightmap: skeleton, members follow from the mod's calls. */
public class Heightmap {
}
