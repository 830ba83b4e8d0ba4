package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.entity.Entity;

/** Stand-in for Minecraft's EntityModel: a posable model of an entity; drawing does nothing. */
public abstract class EntityModel<T extends Entity> {
    public boolean f_102610_ = true;

    protected EntityModel() { }

    public abstract void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch);

    public abstract void m_7695_(PoseStack pose, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a);

    /**
     * Copies only the young flag; Minecraft's also copies attack time and riding.
     */
    public void m_102624_(EntityModel<T> other) {
        other.f_102610_ = f_102610_;
    }
}
