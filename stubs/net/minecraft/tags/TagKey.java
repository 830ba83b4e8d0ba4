package net.minecraft.tags;

/** Stand-in for the host's TagKey: skeleton, members follow from the mod's calls. */
public class TagKey<T> {
}
