package net.minecraft.world.flag;

/** Stand-in for the host's FeatureFlags: skeleton, members follow from the mod's calls. */
public class FeatureFlags {
}
