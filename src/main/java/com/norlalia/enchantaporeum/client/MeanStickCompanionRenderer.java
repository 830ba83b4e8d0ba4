/*
 * Draws a MeanStickCompanionEntity as the item stack it reports through getDisplayStack, not as a
 * model. Each frame the pose is pushed, lifted, spun, rocked and shrunk, the item is drawn in the
 * FIXED display context, and the pose is popped before the superclass render runs.
 */
package com.norlalia.enchantaporeum.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.norlalia.enchantaporeum.entity.MeanStickCompanionEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;

public final class MeanStickCompanionRenderer extends EntityRenderer<MeanStickCompanionEntity> {
    public MeanStickCompanionRenderer(EntityRendererProvider.Context context) { super(context); this.f_114477_ = 0.0F; }

    @Override
    public void m_7392_(MeanStickCompanionEntity entity, float yaw, float partialTick, PoseStack pose, net.minecraft.client.renderer.MultiBufferSource buffers, int light) {
        // Adding partialTick to the tick-based f_19797_ gives a fractional age, so spin and rock
        // change smoothly between ticks.
        pose.m_85836_(); float age = entity.f_19797_ + partialTick;
        // The spin angle grows by 2.5 per unit of age. The rock angle is sin(age × 0.045) × 10, so
        // it swings between -10 and 10. Everything is then scaled to 0.86.
        pose.m_85837_(0D, 0.1D, 0D); pose.m_252781_(Axis.f_252436_.m_252977_(age * 2.5F)); pose.m_252781_(Axis.f_252403_.m_252977_((float) Math.sin(age * 0.045F) * 10F)); pose.m_85841_(0.86F, 0.86F, 0.86F);
        // The pop comes before super.m_7392_, so the superclass draws with the untransformed pose.
        Minecraft.m_91087_().m_91291_().m_269128_(entity.getDisplayStack(), ItemDisplayContext.FIXED, light, OverlayTexture.f_118083_, pose, buffers, entity.m_9236_(), entity.m_19879_()); pose.m_85849_(); super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
    }

    @Override public ResourceLocation m_5478_(MeanStickCompanionEntity entity) { return InventoryMenu.f_39692_; }
}
