package net.minecraft.util.random;

import java.util.List;
import java.util.Optional;
import net.minecraft.util.RandomSource;

/** Stand-in for Minecraft's WeightedRandom: weighted picks from a list. */
public final class WeightedRandom {
    private WeightedRandom() {}

    public static int m_146312_(List<? extends WeightedEntry> entries) {
        long total = 0;
        for (WeightedEntry e : entries) total += e.m_142631_().m_146281_();
        // Caps an overflowing total at Integer.MAX_VALUE, where Minecraft throws
        // IllegalArgumentException instead.
        return (int) Math.min(total, Integer.MAX_VALUE);
    }

    public static <T extends WeightedEntry> Optional<T> m_216822_(RandomSource random, List<T> entries) {
        int total = m_146312_(entries);
        return total <= 0 ? Optional.empty() : m_146314_(entries, random.m_188503_(total));
    }

    public static <T extends WeightedEntry> Optional<T> m_146314_(List<T> entries, int index) {
        for (T e : entries) {
            index -= e.m_142631_().m_146281_();
            if (index < 0) return Optional.of(e);
        }
        return Optional.empty();
    }
}
