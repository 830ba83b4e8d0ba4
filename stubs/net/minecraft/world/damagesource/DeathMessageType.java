package net.minecraft.world.damagesource;

/** Stand-in for the host's DeathMessageType: skeleton, members follow from the mod's calls. */
public class DeathMessageType {
}
