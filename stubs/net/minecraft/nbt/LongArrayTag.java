package net.minecraft.nbt;

import java.util.Arrays;

/** Stand-in for Minecraft's LongArrayTag: an array of long as an NBT value. */
public class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) { this.data = data; }

    public long[] m_128851_() { return data; }

    @Override
    public byte m_7060_() { return TAG_LONG_ARRAY; }

    @Override
    public LongArrayTag m_6426_() { return new LongArrayTag(data.clone()); }

    /**
     * Prints [1, 2], not Minecraft's SNBT [L;1L,2L].
     */
    @Override
    public String toString() { return Arrays.toString(data); }

    @Override
    public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(t.data, data); }

    @Override
    public int hashCode() { return Arrays.hashCode(data); }
}
