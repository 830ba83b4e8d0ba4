package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's ListTag: a working list of NBT values of one type. */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override
    public byte m_7060_() { return TAG_LIST; }

    public byte m_7264_() { return list.isEmpty() ? TAG_END : list.get(0).m_7060_(); }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.list.add(t.m_6426_());
        return copy;
    }

    @Override
    public Tag get(int i) { return list.get(i); }

    /**
     * set and add take any type; Minecraft throws UnsupportedOperationException on a mismatched
     * one.
     */
    @Override
    public Tag set(int i, Tag t) { return list.set(i, t); }

    @Override
    public void add(int i, Tag t) { list.add(i, t); }

    @Override
    public Tag remove(int i) { return list.remove(i); }

    @Override
    public int size() { return list.size(); }

    public CompoundTag m_128728_(int i) { return i >= 0 && i < size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag(); }

    public ListTag m_128744_(int i) { return i >= 0 && i < size() && list.get(i) instanceof ListTag l ? l : new ListTag(); }

    public String m_128778_(int i) { return i >= 0 && i < size() ? list.get(i).m_7916_() : ""; }

    /**
     * Converts any numeric element; Minecraft gives 0 unless the type matches exactly.
     */
    private NumericTag num(int i) { return i >= 0 && i < size() && list.get(i) instanceof NumericTag n ? n : null; }

    public int m_128763_(int i) { NumericTag n = num(i); return n == null ? 0 : n.m_7047_(); }

    public short m_128757_(int i) { NumericTag n = num(i); return n == null ? 0 : n.m_7053_(); }

    public float m_128775_(int i) { NumericTag n = num(i); return n == null ? 0 : n.m_7057_(); }

    public double m_128772_(int i) { NumericTag n = num(i); return n == null ? 0 : n.m_7061_(); }

    @Override
    public String m_7916_() { return list.toString(); }
}
