package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

/** Stand-in for Minecraft's HitResult: where a ray hit, and what kind of thing. */
public abstract class HitResult {
    protected final Vec3 f_82445_;

    protected HitResult(Vec3 location) { this.f_82445_ = location; }

    public Vec3 m_82450_() { return f_82445_; }

    public Vec3 getLocation() { return f_82445_; }

    public abstract Type m_6662_();

    public double m_82448_(Entity e) {
        double dx = f_82445_.x - e.m_20185_(), dy = f_82445_.y - e.m_20186_(), dz = f_82445_.z - e.m_20189_();
        return dx * dx + dy * dy + dz * dz;
    }

    /** Stand-in for Minecraft's HitResult.Type. */
    public enum Type { MISS, BLOCK, ENTITY }
}
