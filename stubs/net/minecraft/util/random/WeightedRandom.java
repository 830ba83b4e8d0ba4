package net.minecraft.util.random;

/** Stand-in for the host's WeightedRandom: skeleton, members follow from the mod's calls. */
public class WeightedRandom {
}
