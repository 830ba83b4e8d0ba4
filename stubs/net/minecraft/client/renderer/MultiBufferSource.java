package net.minecraft.client.renderer;

/** Stand-in for the host's MultiBufferSource: skeleton, members follow from the mod's calls. */
public class MultiBufferSource {
}
