package net.minecraft.network.protocol.game;

/** Stand-in for Minecraft's ServerGamePacketListener: the server side of the game protocol. */
public interface ServerGamePacketListener {
}
