package net.minecraft.world.effect;

/** Stand-in for the host's MobEffect: skeleton, members follow from the mod's calls. */
public class MobEffect {
}
