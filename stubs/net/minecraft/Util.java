package net.minecraft;

/** Stand-in for the host's Util: skeleton, members follow from the mod's calls. */
public class Util {
}
