package net.minecraft.client.renderer.entity;

/** Stand-in for the host's EntityRenderDispatcher: skeleton, members follow from the mod's calls. */
public class EntityRenderDispatcher {
}
