package net.minecraft.client.renderer.entity;

/** Stand-in for the host's EntityRenderer: skeleton, members follow from the mod's calls. */
public class EntityRenderer<T> {
}
