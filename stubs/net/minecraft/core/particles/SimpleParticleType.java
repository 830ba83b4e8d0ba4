package net.minecraft.core.particles;

/** Stand-in for the host's SimpleParticleType: skeleton, members follow from the mod's calls. */
public class SimpleParticleType {
}
