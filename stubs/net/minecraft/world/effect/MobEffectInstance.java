package net.minecraft.world.effect;

/** Stand-in for the host's MobEffectInstance: skeleton, members follow from the mod's calls. */
public class MobEffectInstance {
}
