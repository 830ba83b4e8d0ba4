package net.minecraft.util;

/** Stand-in for the host's Mth: skeleton, members follow from the mod's calls. */
public class Mth {
}
