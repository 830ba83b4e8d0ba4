package net.minecraft.stats;

/** Stand-in for Minecraft's Stat: one statistic, a type and its value. */
public class Stat<T> {
    private final StatType<T> type;
    private final T value;

    public Stat(StatType<T> type, T value) { this.type = type; this.value = value; }

    public StatType<T> m_12859_() { return type; }

    public T m_12867_() { return value; }

    @Override
    public String toString() { return type.name() + ":" + value; }
}
