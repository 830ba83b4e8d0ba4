package net.minecraft.core;

/** Stand-in for the host's Rotations: skeleton, members follow from the mod's calls. */
public class Rotations {
}
