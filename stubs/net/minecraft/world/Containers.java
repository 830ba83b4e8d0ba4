package net.minecraft.world;

/** Stand-in for the host's Containers: skeleton, members follow from the mod's calls. */
public class Containers {
}
