package net.minecraft.server.level;

/** Stand-in for the host's ServerLevel: skeleton, members follow from the mod's calls. */
public class ServerLevel {
}
