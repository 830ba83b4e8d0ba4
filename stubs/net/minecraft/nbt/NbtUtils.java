package net.minecraft.nbt;

/** Stand-in for the host's NbtUtils: skeleton, members follow from the mod's calls. */
public class NbtUtils {
}
