package net.minecraft.world.entity.raid;

/** Stand-in for the host's Raider: skeleton, members follow from the mod's calls. */
public class Raider {
}
