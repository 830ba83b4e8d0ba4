package net.minecraft.world.entity.animal.horse;

/** Stand-in for the host's SkeletonHorse: skeleton, members follow from the mod's calls. */
public class SkeletonHorse {
}
