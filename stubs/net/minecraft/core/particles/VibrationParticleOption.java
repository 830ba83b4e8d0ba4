package net.minecraft.core.particles;

/** Stand-in for the host's VibrationParticleOption: skeleton, members follow from the mod's calls. */
public class VibrationParticleOption {
}
