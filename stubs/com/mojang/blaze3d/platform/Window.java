package com.mojang.blaze3d.platform;

/** Stand-in for Mojang's Window: the game window's handle and size; no real window. */
public final class Window {
    private final int width;
    private final int height;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Always 0 in this stub: there is no native window behind it.
     */
    public long m_85439_() { return 0L; }

    public int m_85441_() { return width; }

    public int m_85442_() { return height; }

    /** The gui works at scale 2 in the stand-in. */
    public int m_85445_() { return width / 2; }

    public int m_85446_() { return height / 2; }
}
