package net.minecraft.nbt;

/** Stand-in for Minecraft's DoubleTag: a double NBT value. */
public class DoubleTag extends NumericTag {
    private final double value;

    public DoubleTag(double value) { this.value = value; }

    public static DoubleTag m_128500_(double value) { return new DoubleTag(value); }

    public static DoubleTag valueOf(double value) { return new DoubleTag(value); }

    @Override
    public byte m_7060_() { return TAG_DOUBLE; }

    @Override
    public DoubleTag m_6426_() { return this; }

    @Override
    public Number m_8103_() { return value; }
}
