package net.minecraft.world;

/** Stand-in for the host's BossEvent: skeleton, members follow from the mod's calls. */
public class BossEvent {
}
