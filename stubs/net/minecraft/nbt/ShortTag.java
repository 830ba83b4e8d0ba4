package net.minecraft.nbt;

/** Stand-in for Minecraft's ShortTag: a short NBT value. */
public class ShortTag extends NumericTag {
    private final short value;

    public ShortTag(short value) { this.value = value; }

    /**
     * New tag per call; Minecraft caches small values.
     */
    public static ShortTag m_129258_(short value) { return new ShortTag(value); }

    public static ShortTag valueOf(short value) { return new ShortTag(value); }

    @Override
    public byte m_7060_() { return TAG_SHORT; }

    @Override
    public ShortTag m_6426_() { return this; }

    @Override
    public Number m_8103_() { return value; }
}
