package net.minecraft.world.phys;

/** Stand-in for the host's EntityHitResult: skeleton, members follow from the mod's calls. */
public class EntityHitResult {
}
