package net.minecraft.world.entity.vehicle;

/** Stand-in for the host's Boat: skeleton, members follow from the mod's calls. */
public class Boat {
}
