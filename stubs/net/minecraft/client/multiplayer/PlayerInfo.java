package net.minecraft.client.multiplayer;

/** Stand-in for the host's PlayerInfo: skeleton, members follow from the mod's calls. */
public class PlayerInfo {
}
