package net.minecraft.core.particles;

/** Stand-in for Minecraft's ParticleOptions: a particle kind with its settings (drawing does nothing). */
public interface ParticleOptions {
    ParticleType<?> m_6012_();
}
