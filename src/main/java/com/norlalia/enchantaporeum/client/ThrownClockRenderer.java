/*
 * Draws a thrown clock entity as its item. It tumbles on three axes while loose and holds a fixed
 * tilted pose once isStuck reports true.
 */
package com.norlalia.enchantaporeum.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.norlalia.enchantaporeum.entity.ThrownClockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;

public final class ThrownClockRenderer extends EntityRenderer<ThrownClockEntity> {
    public ThrownClockRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.1F;
    }

    @Override
    public void m_7392_(ThrownClockEntity entity, float yaw, float partialTick, PoseStack pose,
                        MultiBufferSource buffers, int light) {
        pose.m_85836_();
        // age is the tick count f_19797_ plus partialTick, and only the loose tumble uses it.
        float age = entity.f_19797_ + partialTick;

        if (entity.isStuck()) {
            pose.m_252781_(Axis.f_252529_.m_252977_(78.0F));
            // The stuck tilt varies per entity. floorMod keeps m_19879_() * 23 within 0..47 even
            // for negative ids, so the angle lies in 18..65; id 5 gives 115 mod 48 = 19, so 37.
            pose.m_252781_(Axis.f_252403_.m_252977_(18.0F + Math.floorMod(entity.m_19879_() * 23, 48)));
            pose.m_252781_(Axis.f_252436_.m_252977_(12.0F));
        } else {
            pose.m_252781_(Axis.f_252529_.m_252977_(age * 38.0F));
            // Each axis has its own rate per tick (38, 23, 15). The m_19879_() * 23 offset makes
            // clocks thrown at the same moment start at different angles.
            pose.m_252781_(Axis.f_252403_.m_252977_(age * 23.0F + entity.m_19879_() * 23.0F));
            pose.m_252781_(Axis.f_252436_.m_252977_(age * 15.0F));
        }

        pose.m_85841_(0.72F, 0.72F, 0.72F);
        Minecraft.m_91087_().m_91291_().m_269128_(entity.m_7846_(), ItemDisplayContext.FIXED,
                light, OverlayTexture.f_118083_, pose, buffers, entity.m_9236_(), entity.m_19879_());
        pose.m_85849_();
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(ThrownClockEntity entity) {
        return InventoryMenu.f_39692_;
    }
}
