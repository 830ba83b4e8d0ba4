package net.minecraft.client.renderer;

/** Stand-in for the host's GameRenderer: skeleton, members follow from the mod's calls. */
public class GameRenderer {
}
