package net.minecraft.nbt;

/** Stand-in for the host's Tag: skeleton, members follow from the mod's calls. */
public class Tag {
}
