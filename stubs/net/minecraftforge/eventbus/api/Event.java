package net.minecraftforge.eventbus.api;

/** Stand-in for the host's Event: skeleton, members follow from the mod's calls. */
public class Event {
}
