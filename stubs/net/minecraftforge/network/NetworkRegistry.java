package net.minecraftforge.network;

/** Stand-in for the host's NetworkRegistry: skeleton, members follow from the mod's calls. */
public class NetworkRegistry {
}
