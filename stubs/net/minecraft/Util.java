package net.minecraft;

import java.util.List;

/** Stand-in for Minecraft's Util: small list and time helpers. */
public final class Util {
    private Util() {}

    public static <T> T m_137509_(List<T> list) { return list.get(list.size() - 1); }

    public static long m_137550_() { return System.nanoTime() / 1_000_000L; }

    public static long m_137569_() { return System.nanoTime(); }
}
