/*
 * Draws a thrown stick entity as its item. While flying it tumbles in a pattern seeded by its id;
 * while stuck or carried by a wolf it does not tumble. getRenderScale sets its size, and a fixed
 * light value is used when the stick has Glowstick.
 */
package com.norlalia.enchantaporeum.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.norlalia.enchantaporeum.entity.ThrownStickEntity;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;

public final class ThrownStickRenderer extends EntityRenderer<ThrownStickEntity> {
    public ThrownStickRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.12F;
    }

    @Override
    public void m_7392_(ThrownStickEntity entity, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int packedLight) {
        poseStack.m_85836_();
        poseStack.m_85837_(0.0D, 0.1D, 0.0D);
        // This yaw turn applies in every state, so stuck and carried sticks still face yaw + 90.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw + 90.0F));
        if (!entity.isStuck() && !entity.isCarriedByWolf()) {
            float age = entity.f_19797_ + partialTick;
            int seed = entity.m_19879_();
            // The low three bits of m_19879_() set the spin direction on each axis; id 6 (binary
            // 110) gives xDir 1, yDir -1 and zDir -1.
            float xDir = (seed & 1) == 0 ? 1.0F : -1.0F;
            float yDir = (seed & 2) == 0 ? 1.0F : -1.0F;
            float zDir = (seed & 4) == 0 ? 1.0F : -1.0F;
            // phase stays in 0..359; id 6 gives 222, which offsets the three angles by 222, 104.34
            // and 162.06.
            float phase = Math.floorMod(seed * 37, 360);
            // A returning stick spins at 0.82 of its normal rate, while the phase offsets stay
            // unscaled.
            float returnFactor = entity.isReturning() ? 0.82F : 1.0F;
            float endOverEnd = age * 31.0F * xDir * returnFactor + phase;
            float corkscrew = age * 13.0F * yDir * returnFactor + phase * 0.47F;
            float roll = age * 19.0F * zDir * returnFactor + phase * 0.73F;
            poseStack.m_252781_(Axis.f_252529_.m_252977_(endOverEnd));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(corkscrew));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(roll));
        }
        // getRenderScale multiplies the base 0.76, so a render scale of 1.5 draws at 1.14.
        float throwScale = 0.76F * entity.getRenderScale();
        poseStack.m_85841_(throwScale, throwScale, throwScale);
        // Any Glowstick level above zero swaps in 0xF000F0 for this item draw only; the super call
        // below still gets packedLight.
        int renderLight = entity.getStick().getEnchantmentLevel(ModEnchantments.GLOWSTICK.get()) > 0 ? 0xF000F0 : packedLight;
        Minecraft.m_91087_().m_91291_().m_269128_(entity.getStick(), ItemDisplayContext.FIXED,
                renderLight, OverlayTexture.f_118083_, poseStack, buffers, entity.m_9236_(), entity.m_19879_());
        poseStack.m_85849_();
        super.m_7392_(entity, yaw, partialTick, poseStack, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(ThrownStickEntity entity) {
        return InventoryMenu.f_39692_;
    }
}
