package net.minecraftforge.network;

/** Stand-in for the host's NetworkEvent: skeleton, members follow from the mod's calls. */
public class NetworkEvent {
}
