/*
 * Scaling by 1.0 still returns a new object, unlike Minecraft.
 */
package net.minecraft.world.entity;

/** Stand-in for Minecraft's EntityDimensions: width and height of an entity's box. */
public class EntityDimensions {
    public final float f_20377_;
    public final float f_20378_;
    public final boolean f_20379_;

    public EntityDimensions(float width, float height, boolean fixed) {
        this.f_20377_ = width;
        this.f_20378_ = height;
        this.f_20379_ = fixed;
    }

    public static EntityDimensions m_20395_(float width, float height) { return new EntityDimensions(width, height, false); }
    public EntityDimensions m_20388_(float scale) { return f_20379_ ? this : new EntityDimensions(f_20377_ * scale, f_20378_ * scale, false); }
}
