package net.minecraft.nbt;

/** Stand-in for the host's StringTag: skeleton, members follow from the mod's calls. */
public class StringTag {
}
