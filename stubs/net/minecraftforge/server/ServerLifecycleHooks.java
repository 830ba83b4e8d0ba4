package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

/** Stand-in for Forge's ServerLifecycleHooks: the running server, set by StandInModLoader.startServer. */
public class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() { return currentServer; }

    /** Stand-in only: set (or clear with null) by the loader. */
    public static void setCurrentServer(MinecraftServer server) { currentServer = server; }
}
