package net.minecraft.tags;

/** Stand-in for the host's ItemTags: skeleton, members follow from the mod's calls. */
public class ItemTags {
}
