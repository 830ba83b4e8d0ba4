package net.minecraft.nbt;

/** Stand-in for Minecraft's StringTag: a string NBT value. */
public class StringTag implements Tag {
    private final String value;

    /**
     * Null becomes empty here; Minecraft rejects null with NullPointerException.
     */
    public StringTag(String value) { this.value = value == null ? "" : value; }

    public static StringTag m_129297_(String value) { return new StringTag(value); }

    public static StringTag valueOf(String value) { return new StringTag(value); }

    @Override
    public byte m_7060_() { return TAG_STRING; }

    @Override
    public StringTag m_6426_() { return this; }

    @Override
    public String m_7916_() { return value; }

    @Override
    public String toString() { return '"' + value + '"'; }

    @Override
    public boolean equals(Object o) { return o instanceof StringTag s && s.value.equals(value); }

    @Override
    public int hashCode() { return value.hashCode(); }
}
