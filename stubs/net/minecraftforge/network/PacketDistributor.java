package net.minecraftforge.network;

/** Stand-in for the host's PacketDistributor: skeleton, members follow from the mod's calls. */
public class PacketDistributor {
}
