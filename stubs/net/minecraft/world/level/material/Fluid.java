package net.minecraft.world.level.material;

/** Stand-in for the host's Fluid: skeleton, members follow from the mod's calls. */
public class Fluid {
}
