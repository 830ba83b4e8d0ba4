package net.minecraftforge.event.server;

/** Stand-in for the host's ServerStoppingEvent: skeleton, members follow from the mod's calls. */
public class ServerStoppingEvent {
}
