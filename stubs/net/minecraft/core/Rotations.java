package net.minecraft.core;

/** Stand-in for Minecraft's Rotations: an x/y/z rotation triple in degrees. */
public class Rotations {
    protected final float f_123149_, f_123150_, f_123151_;

    /**
     * Keeps angles as given; Minecraft reduces them modulo 360 and turns NaN or infinity into 0.
     */
    public Rotations(float x, float y, float z) { this.f_123149_ = x; this.f_123150_ = y; this.f_123151_ = z; }

    public float m_123156_() { return f_123149_; }

    public float m_123157_() { return f_123150_; }

    public float m_123158_() { return f_123151_; }

    @Override
    public boolean equals(Object o) { return o instanceof Rotations r && r.f_123149_ == f_123149_ && r.f_123150_ == f_123150_ && r.f_123151_ == f_123151_; }

    @Override
    public int hashCode() { return Float.hashCode(f_123149_) * 961 + Float.hashCode(f_123150_) * 31 + Float.hashCode(f_123151_); }
}
