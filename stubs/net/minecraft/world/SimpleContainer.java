package net.minecraft.world;

/** Stand-in for the host's SimpleContainer: skeleton, members follow from the mod's calls. */
public class SimpleContainer {
}
