package net.minecraft.tags;

/** Stand-in for the host's FluidTags: skeleton, members follow from the mod's calls. */
public class FluidTags {
}
