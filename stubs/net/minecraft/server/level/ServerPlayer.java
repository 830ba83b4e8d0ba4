package net.minecraft.server.level;

/** Stand-in for the host's ServerPlayer: skeleton, members follow from the mod's calls. */
public class ServerPlayer {
}
