package net.minecraft.world;

/** Stand-in for the host's Container: skeleton, members follow from the mod's calls. */
public interface Container {
}
