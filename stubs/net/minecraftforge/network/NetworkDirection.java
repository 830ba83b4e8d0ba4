package net.minecraftforge.network;

/** Stand-in for the host's NetworkDirection: skeleton, members follow from the mod's calls. */
public class NetworkDirection {
}
