package net.minecraft.util;

/** Stand-in for the host's RandomSource: skeleton, members follow from the mod's calls. */
public class RandomSource {
}
