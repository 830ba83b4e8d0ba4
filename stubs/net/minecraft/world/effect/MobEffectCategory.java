package net.minecraft.world.effect;

/** Stand-in for Minecraft's MobEffectCategory: good, bad or neutral effect. */
public enum MobEffectCategory {
    BENEFICIAL, HARMFUL, NEUTRAL
}
