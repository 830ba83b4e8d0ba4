package net.minecraft.world.entity.monster;

/** Stand-in for the host's Phantom: skeleton, members follow from the mod's calls. */
public class Phantom {
}
