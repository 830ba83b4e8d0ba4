package net.minecraft.world.entity;

/** Stand-in for the host's NeutralMob: skeleton, members follow from the mod's calls. */
public class NeutralMob {
}
