package net.minecraftforge.eventbus.api;

/** Stand-in for the host's IEventBus: skeleton, members follow from the mod's calls. */
public class IEventBus {
}
