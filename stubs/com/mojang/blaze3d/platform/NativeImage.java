package com.mojang.blaze3d.platform;

/** Stand-in for Mojang's NativeImage: an RGBA pixel buffer held in memory. */
public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int m_84985_(int x, int y) { return pixels[x + y * width]; }

    public void m_84988_(int x, int y, int abgr) { pixels[x + y * width] = abgr; }

    /**
     * close does nothing here, whereas Mojang's NativeImage frees its native memory when closed.
     */
    @Override
    public void close() { }
}
