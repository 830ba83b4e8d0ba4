package net.minecraft.world.flag;

import java.util.Set;

/** Stand-in for Minecraft's FeatureFlagSet: a set of enabled feature names. */
public final class FeatureFlagSet {
    private final Set<String> flags;

    FeatureFlagSet(Set<String> flags) { this.flags = Set.copyOf(flags); }

    public boolean m_246271_(FeatureFlagSet other) { return flags.containsAll(other.flags); }

    public boolean contains(String flag) { return flags.contains(flag); }
}
