package net.minecraft.core.particles;

/** Stand-in for the host's BlockParticleOption: skeleton, members follow from the mod's calls. */
public class BlockParticleOption {
}
