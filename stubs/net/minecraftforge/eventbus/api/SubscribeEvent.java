package net.minecraftforge.eventbus.api;

/** Stand-in for the host's SubscribeEvent: skeleton, members follow from the mod's calls. */
public @interface SubscribeEvent {
}
