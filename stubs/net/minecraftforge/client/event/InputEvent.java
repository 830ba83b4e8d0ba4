package net.minecraftforge.client.event;

/** Stand-in for the host's InputEvent: skeleton, members follow from the mod's calls. */
public class InputEvent {
}
