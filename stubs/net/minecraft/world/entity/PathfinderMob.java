package net.minecraft.world.entity;

/** Stand-in for the host's PathfinderMob: skeleton, members follow from the mod's calls. */
public class PathfinderMob {
}
