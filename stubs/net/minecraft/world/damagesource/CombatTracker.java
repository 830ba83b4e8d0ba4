package net.minecraft.world.damagesource;

/** Stand-in for Minecraft's CombatTracker: skeleton, members follow from the mod's calls. */
public class CombatTracker {
}
