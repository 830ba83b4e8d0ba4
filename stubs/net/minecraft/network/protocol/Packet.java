package net.minecraft.network.protocol;

/** Stand-in for Minecraft's Packet: a message to a packet listener (nothing is sent to other machines). */
public interface Packet<T> {
}
