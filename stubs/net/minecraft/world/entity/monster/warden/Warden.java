package net.minecraft.world.entity.monster.warden;

/** Stand-in for the host's Warden: skeleton, members follow from the mod's calls. */
public class Warden {
}
