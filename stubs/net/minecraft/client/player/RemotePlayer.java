package net.minecraft.client.player;

/** Stand-in for the host's RemotePlayer: skeleton, members follow from the mod's calls. */
public class RemotePlayer {
}
