package net.minecraft.network.protocol;

/** Stand-in for the host's Packet: skeleton, members follow from the mod's calls. */
public class Packet<T> {
}
