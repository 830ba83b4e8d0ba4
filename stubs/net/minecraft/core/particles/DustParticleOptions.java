package net.minecraft.core.particles;

import org.joml.Vector3f;

/** Stand-in for Minecraft's DustParticleOptions: a coloured dust particle. */
public class DustParticleOptions implements ParticleOptions {
    public static final Vector3f f_252416_ = new Vector3f(1.0F, 0.0F, 0.0F);
    public static final DustParticleOptions f_123656_ = new DustParticleOptions(f_252416_, 1.0F);
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) { this.color = color; this.scale = Math.max(0.01F, Math.min(scale, 4.0F)); }

    public Vector3f m_252837_() { return color; }

    public float m_175813_() { return scale; }

    @Override
    public ParticleType<DustParticleOptions> m_6012_() { return ParticleTypes.f_123805_; }
}
