package net.minecraft.world.entity.ai;

/** Stand-in for the host's Brain: skeleton, members follow from the mod's calls. */
public class Brain<T> {
}
