package net.minecraft.client;

/** Stand-in for the host's KeyMapping: skeleton, members follow from the mod's calls. */
public class KeyMapping {
}
