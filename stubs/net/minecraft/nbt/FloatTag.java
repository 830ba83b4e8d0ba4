package net.minecraft.nbt;

/** Stand-in for Minecraft's FloatTag: a float NBT value. */
public class FloatTag extends NumericTag {
    private final float value;

    public FloatTag(float value) { this.value = value; }

    public static FloatTag m_128566_(float value) { return new FloatTag(value); }

    public static FloatTag valueOf(float value) { return new FloatTag(value); }

    @Override
    public byte m_7060_() { return TAG_FLOAT; }

    @Override
    public FloatTag m_6426_() { return this; }

    @Override
    public Number m_8103_() { return value; }
}
