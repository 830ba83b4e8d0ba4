package net.minecraft.client;

/** Stand-in for the host's Minecraft: skeleton, members follow from the mod's calls. */
public class Minecraft {
}
