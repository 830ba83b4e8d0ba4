package net.minecraft.client.renderer;

/** Stand-in for the host's BiomeColors: skeleton, members follow from the mod's calls. */
public class BiomeColors {
}
