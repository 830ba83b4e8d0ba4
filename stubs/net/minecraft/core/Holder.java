package net.minecraft.core;

/** Stand-in for the host's Holder: skeleton, members follow from the mod's calls. */
public class Holder<T> {
}
