package net.minecraft.client.renderer.texture;

/** Stand-in for the host's DynamicTexture: skeleton, members follow from the mod's calls. */
public class DynamicTexture {
}
