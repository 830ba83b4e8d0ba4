package net.minecraftforge.server;

/** Stand-in for the host's ServerLifecycleHooks: skeleton, members follow from the mod's calls. */
public class ServerLifecycleHooks {
}
