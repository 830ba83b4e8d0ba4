package net.minecraft.tags;

/** Stand-in for the host's StructureTags: skeleton, members follow from the mod's calls. */
public class StructureTags {
}
