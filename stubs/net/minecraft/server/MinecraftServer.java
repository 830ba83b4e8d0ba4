package net.minecraft.server;

/** Stand-in for the host's MinecraftServer: skeleton, members follow from the mod's calls. */
public class MinecraftServer {
}
