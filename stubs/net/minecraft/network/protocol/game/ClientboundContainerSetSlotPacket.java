package net.minecraft.network.protocol.game;

/** Stand-in for the host's ClientboundContainerSetSlotPacket: skeleton, members follow from the mod's calls. */
public class ClientboundContainerSetSlotPacket {
}
