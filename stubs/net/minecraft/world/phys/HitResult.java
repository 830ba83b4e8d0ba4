package net.minecraft.world.phys;

/** Stand-in for the host's HitResult: skeleton, members follow from the mod's calls. */
public class HitResult {
}
