package net.minecraft.nbt;

/** Stand-in for Minecraft's ByteTag: a byte NBT value. */
public class ByteTag extends NumericTag {
    private final byte value;

    public ByteTag(byte value) { this.value = value; }

    /**
     * New tag per call; Minecraft caches all bytes.
     */
    public static ByteTag m_128266_(byte value) { return new ByteTag(value); }

    public static ByteTag valueOf(byte value) { return new ByteTag(value); }

    @Override
    public byte m_7060_() { return TAG_BYTE; }

    @Override
    public ByteTag m_6426_() { return this; }

    @Override
    public Number m_8103_() { return value; }
}
