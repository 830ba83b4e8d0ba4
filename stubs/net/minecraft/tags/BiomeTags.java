package net.minecraft.tags;

/** Stand-in for the host's BiomeTags: skeleton, members follow from the mod's calls. */
public class BiomeTags {
}
