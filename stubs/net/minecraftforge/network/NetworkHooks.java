package net.minecraftforge.network;

/** Stand-in for the host's NetworkHooks: skeleton, members follow from the mod's calls. */
public class NetworkHooks {
}
