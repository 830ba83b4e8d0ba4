package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Stand-in for Minecraft's Camera: where the view is and where it looks, set up from the viewed entity's eyes and rotation. */
public class Camera {
    private Entity entity;
    private Vec3 position = Vec3.f_82478_;
    private final Quaternionf f_90559_ = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0.0F, 0.0F, 1.0F);
    private final Vector3f f_90555_ = new Vector3f(0.0F, 1.0F, 0.0F);
    private final Vector3f f_90556_ = new Vector3f(1.0F, 0.0F, 0.0F);

    /**
     * Ignores level, detached, mirrored and partialTick: the view sits at the entity's current
     * eyes with no interpolation or third-person pull-back, unlike Minecraft.
     */
    public void m_90575_(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        this.entity = entity;
        m_90572_(entity.m_146908_(), entity.m_146909_());
        this.position = entity.m_146892_();
    }

    protected void m_90572_(float yRot, float xRot) {
        f_90559_.rotationYXZ(-yRot * ((float) Math.PI / 180F), xRot * ((float) Math.PI / 180F), 0.0F);
        forwards.set(0.0F, 0.0F, 1.0F).rotate(f_90559_);
        f_90555_.set(0.0F, 1.0F, 0.0F).rotate(f_90559_);
        f_90556_.set(1.0F, 0.0F, 0.0F).rotate(f_90559_);
    }

    public Vec3 m_90583_() { return position; }

    public Entity m_90592_() { return entity; }

    public Quaternionf m_253121_() { return f_90559_; }

    public Vector3f m_253058_() { return forwards; }

    public Vector3f m_253028_() { return f_90555_; }

    public Vector3f m_252775_() { return f_90556_; }
}
