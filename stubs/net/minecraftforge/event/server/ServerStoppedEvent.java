package net.minecraftforge.event.server;

/** Stand-in for the host's ServerStoppedEvent: skeleton, members follow from the mod's calls. */
public class ServerStoppedEvent {
}
