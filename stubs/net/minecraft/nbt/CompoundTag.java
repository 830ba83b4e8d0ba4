package net.minecraft.nbt;

/** Stand-in for the host's CompoundTag: skeleton, members follow from the mod's calls. */
public class CompoundTag {
}
