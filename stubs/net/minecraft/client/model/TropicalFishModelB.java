package net.minecraft.client.model;

/** Stand-in for the host's TropicalFishModelB: skeleton, members follow from the mod's calls. */
public class TropicalFishModelB<T> {
}
