/*
 * Draws a spectral axe entity as a spinning, glinting axe item that faces along its flight
 * direction, at full brightness and without a shadow.
 */
package com.norlalia.enchantaporeum.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.norlalia.enchantaporeum.entity.SpectralAxeEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;

public final class SpectralAxeRenderer extends EntityRenderer<SpectralAxeEntity> {
    /**
     * Built once and shared by every rendered entity.
     */
    private static final ItemStack GOLDEN_AXE = makeGoldenAxe();

    public SpectralAxeRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Shadow radius of zero, so no ground shadow is drawn.
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(SpectralAxeEntity entity, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int packedLight) {
        poseStack.m_85836_();
        // Interpolates yaw between the previous and current tick to avoid visible steps; the added
        // 90 degrees lines the item up with the flight direction.
        float flightYaw = Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_());
        poseStack.m_252781_(Axis.f_252436_.m_252977_(flightYaw + 90.0F));
        // Spins 36 degrees per tick, one full turn every 10 ticks.
        poseStack.m_252781_(Axis.f_252403_.m_252977_((entity.f_19797_ + partialTick) * 36.0F));
        poseStack.m_85841_(1.05F, 1.05F, 1.05F);
        // 15728880 is the maximum packed light value, so the axe ignores the surrounding light.
        Minecraft.m_91087_().m_91291_().m_269128_(GOLDEN_AXE, ItemDisplayContext.GUI, 15728880,
                OverlayTexture.f_118083_, poseStack, buffers, entity.m_9236_(), entity.m_19879_());
        poseStack.m_85849_();
        // The base renderer is called after the pop, so it sees the unmodified pose.
        super.m_7392_(entity, yaw, partialTick, poseStack, buffers, packedLight);
    }

    private static ItemStack makeGoldenAxe() {
        ItemStack axe = new ItemStack(Items.f_42433_);
        // Any enchantment on the stack makes the item draw with the enchantment glint.
        axe.m_41663_(Enchantments.f_44986_, 1);
        return axe;
    }

    /**
     * Required by the base class; the item renderer draws the axe, so this texture is not used
     * here.
     */
    @Override
    public ResourceLocation m_5478_(SpectralAxeEntity entity) {
        return InventoryMenu.f_39692_;
    }
}
