package net.minecraft.client.renderer;

/** Stand-in for the host's ItemInHandRenderer: skeleton, members follow from the mod's calls. */
public class ItemInHandRenderer {
}
