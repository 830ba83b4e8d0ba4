package net.minecraft.client.renderer.entity;

/** Stand-in for the host's ItemRenderer: skeleton, members follow from the mod's calls. */
public class ItemRenderer {
}
