package net.minecraft.resources;

/** Stand-in for the host's ResourceKey: skeleton, members follow from the mod's calls. */
public class ResourceKey<T> {
}
