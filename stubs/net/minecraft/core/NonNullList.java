package net.minecraft.core;

/** Stand-in for the host's NonNullList: skeleton, members follow from the mod's calls. */
public class NonNullList<T> {
}
