package net.minecraft.world.flag;

import java.util.Set;

/** Stand-in for Minecraft's FeatureFlags: the vanilla feature set. */
public final class FeatureFlags {
    public static final FeatureFlagSet f_244377_ = new FeatureFlagSet(Set.of("vanilla"));
    public static final FeatureFlagSet f_244332_ = f_244377_;

    private FeatureFlags() {}
}
