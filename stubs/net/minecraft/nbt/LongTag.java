package net.minecraft.nbt;

/** Stand-in for Minecraft's LongTag: a long NBT value. */
public class LongTag extends NumericTag {
    private final long value;

    public LongTag(long value) { this.value = value; }

    /**
     * New tag per call; Minecraft caches small values.
     */
    public static LongTag m_128882_(long value) { return new LongTag(value); }

    public static LongTag valueOf(long value) { return new LongTag(value); }

    @Override
    public byte m_7060_() { return TAG_LONG; }

    @Override
    public LongTag m_6426_() { return this; }

    @Override
    public Number m_8103_() { return value; }
}
