package net.minecraft.world.level.material;

/** Stand-in for the host's FluidState: skeleton, members follow from the mod's calls. */
public class FluidState {
}
