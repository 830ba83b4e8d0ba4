package net.minecraft.client.renderer.entity;

/** Stand-in for the host's RenderLayerParent: skeleton, members follow from the mod's calls. */
public class RenderLayerParent<T0, T1> {
}
