package net.minecraft.nbt;

/** Stand-in for Minecraft's IntTag: a int NBT value. */
public class IntTag extends NumericTag {
    private final int value;

    public IntTag(int value) { this.value = value; }

    /**
     * New tag per call; Minecraft caches small values.
     */
    public static IntTag m_128679_(int value) { return new IntTag(value); }

    public static IntTag valueOf(int value) { return new IntTag(value); }

    @Override
    public byte m_7060_() { return TAG_INT; }

    @Override
    public IntTag m_6426_() { return this; }

    @Override
    public Number m_8103_() { return value; }
}
