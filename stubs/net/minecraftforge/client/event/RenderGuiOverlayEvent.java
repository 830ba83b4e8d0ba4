package net.minecraftforge.client.event;

/** Stand-in for the host's RenderGuiOverlayEvent: skeleton, members follow from the mod's calls. */
public class RenderGuiOverlayEvent {
}
