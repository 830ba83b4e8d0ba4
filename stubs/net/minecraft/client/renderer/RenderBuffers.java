package net.minecraft.client.renderer;

/** Stand-in for Minecraft's RenderBuffers: the shared buffer sources. */
public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public MultiBufferSource.BufferSource m_110104_() { return bufferSource; }
}
