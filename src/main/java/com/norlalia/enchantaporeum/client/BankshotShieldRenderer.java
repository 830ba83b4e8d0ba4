/*
 * Renders a thrown shield entity by drawing the stack from getShield() as a spinning item, lifted
 * slightly and scaled up. It then lets the base renderer draw its own extras. Spin speed depends
 * on isReturning, and the texture callback returns the constant InventoryMenu.f_39692_.
 */
package com.norlalia.enchantaporeum.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.norlalia.enchantaporeum.entity.BankshotShieldEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;

public final class BankshotShieldRenderer extends EntityRenderer<BankshotShieldEntity> {
    public BankshotShieldRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Sets f_114477_ to 0.22 for every instance.
        this.f_114477_ = 0.22F;
    }

    @Override
    public void m_7392_(
            BankshotShieldEntity entity,
            float entityYaw,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight
    ) {
        poseStack.m_85836_();
        poseStack.m_85837_(0.0D, 0.18D, 0.0D);
        // The angle in degrees grows with age. At f_19797_ 10 and partialTick 0.5, a flying shield
        // gives 10.5 × 34 = 357, and a returning one gives 441.
        float spin = (entity.f_19797_ + partialTick) * (entity.isReturning() ? 42.0F : 34.0F);
        // The first axis turns at 45% of spin, which is 160.65 for 357. The second axis turns by
        // the full spin, and the fixed 88-degree tilt comes last in code order.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(spin * 0.45F));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(spin));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(88.0F));
        poseStack.m_85841_(1.28F, 1.28F, 1.28F);
        Minecraft.m_91087_().m_91291_().m_269128_(
                entity.getShield(),
                ItemDisplayContext.FIXED,
                packedLight,
                OverlayTexture.f_118083_,
                poseStack,
                buffers,
                entity.m_9236_(),
                entity.m_19879_()
        );
        // Popping the pose before calling super keeps the lift, rotations and scale out of what
        // the base renderer draws.
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(BankshotShieldEntity entity) {
        return InventoryMenu.f_39692_;
    }
}
