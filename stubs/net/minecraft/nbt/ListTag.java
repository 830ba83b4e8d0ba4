package net.minecraft.nbt;

/** Stand-in for the host's ListTag: skeleton, members follow from the mod's calls. */
public class ListTag {
}
