package net.minecraft.world.level.biome;

/** Stand-in for the host's Biome: skeleton, members follow from the mod's calls. */
public class Biome {
}
