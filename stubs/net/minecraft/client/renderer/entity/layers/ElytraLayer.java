package net.minecraft.client.renderer.entity.layers;

/** Stand-in for the host's ElytraLayer: skeleton, members follow from the mod's calls. */
public class ElytraLayer<T0, T1> {
}
