package net.minecraft.stats;

import java.util.IdentityHashMap;
import java.util.Map;

/** Stand-in for Minecraft's StatType: a family of statistics keyed by a value (item, block...). */
public class StatType<T> {
    private final String name;
    private final Map<T, Stat<T>> map = new IdentityHashMap<>();

    public StatType(String name) { this.name = name; }

    public Stat<T> m_12902_(T value) { return map.computeIfAbsent(value, v -> new Stat<>(this, v)); }

    public String name() { return name; }
}
