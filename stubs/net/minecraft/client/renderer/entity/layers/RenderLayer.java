package net.minecraft.client.renderer.entity.layers;

/** Stand-in for the host's RenderLayer: skeleton, members follow from the mod's calls. */
public class RenderLayer<T0, T1> {
}
