package net.minecraft.stats;

/** Stand-in for the host's Stats: skeleton, members follow from the mod's calls. */
public class Stats {
}
