package net.minecraft.core;

/** Stand-in for the host's Direction: skeleton, members follow from the mod's calls. */
public class Direction {
}
