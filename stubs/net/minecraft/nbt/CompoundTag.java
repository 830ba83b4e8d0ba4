package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Stand-in for Minecraft's CompoundTag: a working string-keyed map of NBT values. */
public class CompoundTag implements Tag {
    /**
     * Keeps insertion order, so keys iterate and serialize in that order; Minecraft's CompoundTag
     * uses a HashMap with no set order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte m_7060_() { return TAG_COMPOUND; }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    public Set<String> m_128431_() { return tags.keySet(); }

    public int m_128440_() { return tags.size(); }

    public boolean m_128456_() { return tags.isEmpty(); }

    /**
     * A null value is stored here; Minecraft's put throws IllegalArgumentException.
     */
    public Tag m_128365_(String key, Tag value) { return tags.put(key, value); }

    public void m_128344_(String key, byte v) { tags.put(key, ByteTag.valueOf(v)); }

    public void m_128376_(String key, short v) { tags.put(key, ShortTag.valueOf(v)); }

    public void m_128405_(String key, int v) { tags.put(key, IntTag.valueOf(v)); }

    public void m_128356_(String key, long v) { tags.put(key, LongTag.valueOf(v)); }

    public void m_128350_(String key, float v) { tags.put(key, FloatTag.valueOf(v)); }

    public void m_128347_(String key, double v) { tags.put(key, DoubleTag.valueOf(v)); }

    public void m_128359_(String key, String v) { tags.put(key, StringTag.valueOf(v)); }

    public void m_128379_(String key, boolean v) { m_128344_(key, (byte) (v ? 1 : 0)); }

    public void m_128382_(String key, byte[] v) { tags.put(key, new ByteArrayTag(v)); }

    public void m_128385_(String key, int[] v) { tags.put(key, new IntArrayTag(v)); }

    public void m_128388_(String key, long[] v) { tags.put(key, new LongArrayTag(v)); }

    public void m_128362_(String key, UUID id) { tags.put(key, NbtUtils.m_129226_(id)); }

    public UUID m_128342_(String key) { return NbtUtils.m_129233_(tags.get(key)); }

    public boolean m_128403_(String key) { return tags.get(key) instanceof IntArrayTag t && t.m_128648_().length == 4; }

    public Tag m_128423_(String key) { return tags.get(key); }

    public byte m_128435_(String key) { Tag t = tags.get(key); return t == null ? TAG_END : t.m_7060_(); }

    public boolean m_128441_(String key) { return tags.containsKey(key); }

    public boolean m_128425_(String key, int type) {
        byte id = m_128435_(key);
        if (id == type) return true;
        return type == TAG_ANY_NUMERIC && id >= TAG_BYTE && id <= TAG_DOUBLE;
    }

    private NumericTag num(String key) { return tags.get(key) instanceof NumericTag n ? n : null; }

    public byte m_128445_(String key) { NumericTag n = num(key); return n == null ? 0 : n.m_7063_(); }

    public short m_128448_(String key) { NumericTag n = num(key); return n == null ? 0 : n.m_7053_(); }

    public int m_128451_(String key) { NumericTag n = num(key); return n == null ? 0 : n.m_7047_(); }

    public long m_128454_(String key) { NumericTag n = num(key); return n == null ? 0 : n.m_7046_(); }

    public float m_128457_(String key) { NumericTag n = num(key); return n == null ? 0 : n.m_7057_(); }

    public double m_128459_(String key) { NumericTag n = num(key); return n == null ? 0 : n.m_7061_(); }

    public boolean m_128471_(String key) { return m_128445_(key) != 0; }

    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.m_7916_() : ""; }

    public byte[] m_128463_(String key) { return tags.get(key) instanceof ByteArrayTag t ? t.m_128227_() : new byte[0]; }

    public int[] m_128465_(String key) { return tags.get(key) instanceof IntArrayTag t ? t.m_128648_() : new int[0]; }

    public long[] m_128467_(String key) { return tags.get(key) instanceof LongArrayTag t ? t.m_128851_() : new long[0]; }

    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.m_7264_() == type)) return l;
        return new ListTag();
    }

    public void m_128473_(String key) { tags.remove(key); }

    public CompoundTag m_128391_(CompoundTag other) {
        other.tags.forEach((k, v) -> {
            if (v instanceof CompoundTag c && tags.get(k) instanceof CompoundTag mine) mine.m_128391_(c);
            else tags.put(k, v.m_6426_());
        });
        return this;
    }

    // Mojang-named forms the mod also calls
    public boolean contains(String key) { return m_128441_(key); }
    public void remove(String key) { m_128473_(key); }
    public String getString(String key) { return m_128461_(key); }
    public void putString(String key, String v) { m_128359_(key, v); }
    public int getInt(String key) { return m_128451_(key); }
    public void putInt(String key, int v) { m_128405_(key, v); }
    public long getLong(String key) { return m_128454_(key); }
    public double getDouble(String key) { return m_128459_(key); }
    public void putDouble(String key, double v) { m_128347_(key, v); }
    public boolean getBoolean(String key) { return m_128471_(key); }
    public void putBoolean(String key, boolean v) { m_128379_(key, v); }
    public boolean hasUUID(String key) { return m_128403_(key); }
    public UUID getUUID(String key) { return m_128342_(key); }
    public void putUUID(String key, UUID id) { m_128362_(key, id); }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    /**
     * Prints Java map form such as {a=1}; Minecraft prints SNBT such as {a:1}.
     */
    @Override
    public String toString() { return tags.toString(); }
}
