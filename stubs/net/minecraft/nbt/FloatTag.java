package net.minecraft.nbt;

/** Stand-in for the host's FloatTag: skeleton, members follow from the mod's calls. */
public class FloatTag {
}
