package net.minecraft.tags;

/** Stand-in for the host's BlockTags: skeleton, members follow from the mod's calls. */
public class BlockTags {
}
