package net.minecraftforge.event;

/** Stand-in for the host's TickEvent: skeleton, members follow from the mod's calls. */
public class TickEvent {
}
