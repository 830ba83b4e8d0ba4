/*
 * Draws a ReboundAxeEntity as the stack returned by getAxe(), rendered with the GUI display
 * context. The stack is lifted and turned to follow flightYaw, rotated again by an angle that
 * grows over time, and scaled up slightly before it is drawn. After that, the base renderer runs.
 */
package com.norlalia.enchantaporeum.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.norlalia.enchantaporeum.entity.ReboundAxeEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;

public final class ReboundAxeRenderer extends EntityRenderer<ReboundAxeEntity> {
    public ReboundAxeRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.18F;
    }

    @Override
    public void m_7392_(ReboundAxeEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        poseStack.m_85836_();
        poseStack.m_85837_(0.0D, 0.12D, 0.0D);
        // The spin angle grows by 34 for each unit of f_19797_, and partialTick adds the fraction
        // between ticks: f_19797_ of 10 and partialTick of 0.5 give 357.
        float spin = ((entity.f_19797_ + partialTick) * 34.0F);
        // flightYaw is derived from partialTick, f_19859_ and m_146908_(), and the 90 added on the
        // next line offsets it before the first rotation.
        float flightYaw = Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_());
        poseStack.m_252781_(Axis.f_252436_.m_252977_(flightYaw + 90.0F));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(spin));
        poseStack.m_85841_(1.15F, 1.15F, 1.15F);
        // The axe is drawn with the light value this method was given and
        // OverlayTexture.f_118083_, and entity.m_19879_() goes in as the last argument.
        Minecraft.m_91087_().m_91291_().m_269128_(entity.getAxe(), ItemDisplayContext.GUI, packedLight, OverlayTexture.f_118083_, poseStack, buffers, entity.m_9236_(), entity.m_19879_());
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
    }

    @SuppressWarnings("deprecation")
    @Override
    public ResourceLocation m_5478_(ReboundAxeEntity entity) {
        return InventoryMenu.f_39692_;
    }
}
