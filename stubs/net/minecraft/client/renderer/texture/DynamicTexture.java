package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import javax.annotation.Nullable;

/** Stand-in for Minecraft's DynamicTexture: a texture over a pixel buffer the caller edits; upload does nothing. */
public class DynamicTexture extends AbstractTexture {
    @Nullable private NativeImage pixels;

    public DynamicTexture(int width, int height, boolean clear) {
        this.pixels = new NativeImage(width, height, clear);
    }

    /**
     * Uploads nothing here, unlike Minecraft, which sends the pixels to the GPU.
     */
    public void m_117985_() { }

    @Nullable
    public NativeImage m_117991_() { return pixels; }

    @Override
    public void close() {
        if (pixels != null) pixels.close();
        pixels = null;
    }
}
