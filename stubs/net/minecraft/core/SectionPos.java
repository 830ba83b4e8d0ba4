package net.minecraft.core;

/** Stand-in for Minecraft's SectionPos: block-to-section coordinate maths. */
public class SectionPos {
    private SectionPos() {}

    public static int m_123171_(int block) { return block >> 4; }

    public static int m_123223_(int section) { return section << 4; }
}
