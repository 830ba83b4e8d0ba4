package net.minecraft.core;

/** Stand-in for the host's Registry: skeleton, members follow from the mod's calls. */
public class Registry<T> {
}
