package net.minecraft.client.renderer.texture;

/** Stand-in for the host's OverlayTexture: skeleton, members follow from the mod's calls. */
public class OverlayTexture {
}
