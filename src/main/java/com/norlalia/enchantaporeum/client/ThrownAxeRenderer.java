/*
 * Draws a thrown axe entity as its axe item in one of three poses: stuck in a mob, resting against
 * a block face, or spinning in flight. m_7392_ picks the pose from the entity's flags. The two
 * static helpers only add rotations to the PoseStack passed to them. Scaling, the item draw and
 * the super call all stay in m_7392_.
 */
package com.norlalia.enchantaporeum.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.norlalia.enchantaporeum.entity.ThrownAxeEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;

public final class ThrownAxeRenderer extends EntityRenderer<ThrownAxeEntity> {
    public ThrownAxeRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.18F;
    }

    @Override
    public void m_7392_(ThrownAxeEntity entity, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int packedLight) {
        poseStack.m_85836_();
        // The y value is 0.02 while resting and 0.12 otherwise, and a mob-embedded axe uses the
        // same rule.
        poseStack.m_85837_(0.0D, entity.isResting() ? 0.02D : 0.12D, 0.0D);
        // The mob check comes first, so an axe that reports both isEmbeddedInMob and isResting
        // takes the mob pose but still gets the resting 0.02 offset.
        if (entity.isEmbeddedInMob()) {
            poseEmbeddedInMob(entity, partialTick, poseStack);
        } else if (entity.isResting()) {
            poseEmbedded(entity.getImpactFace(), poseStack);
        } else {
            // spin grows by 30 per tick of f_19797_, with partialTick added first; tick 10 at
            // partialTick 0.5 gives 315.
            float spin = (entity.f_19797_ + partialTick) * 30.0F;
            float flightYaw = Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_());
            // The spin about f_252403_ is applied after the f_252436_ turn of flightYaw + 90, so
            // it happens inside that turned frame.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(flightYaw + 90.0F));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(spin));
        }
        // The scale comes after whichever pose was chosen, so all three states draw at 1.15.
        poseStack.m_85841_(1.15F, 1.15F, 1.15F);
        Minecraft.m_91087_().m_91291_().m_269128_(entity.getAxe(), ItemDisplayContext.GUI, packedLight,
                OverlayTexture.f_118083_, poseStack, buffers, entity.m_9236_(), entity.m_19879_());
        poseStack.m_85849_();
        super.m_7392_(entity, yaw, partialTick, poseStack, buffers, packedLight);
    }

    /**
     * Every one of the six Direction values has a case. Opposite faces differ by 180 about
     * f_252403_: UP 225 against DOWN 45, and EAST 135 against WEST -45. NORTH and SOUTH first turn
     * about f_252529_ by 90 or -90, then share the 45.
     */
    private static void poseEmbedded(Direction face, PoseStack poseStack) {
        switch (face) {
            case UP -> poseStack.m_252781_(Axis.f_252403_.m_252977_(225.0F));
            case DOWN -> poseStack.m_252781_(Axis.f_252403_.m_252977_(45.0F));
            case NORTH -> {
                poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
                poseStack.m_252781_(Axis.f_252403_.m_252977_(45.0F));
            }
            case SOUTH -> {
                poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
                poseStack.m_252781_(Axis.f_252403_.m_252977_(45.0F));
            }
            case EAST -> poseStack.m_252781_(Axis.f_252403_.m_252977_(135.0F));
            case WEST -> poseStack.m_252781_(Axis.f_252403_.m_252977_(-45.0F));
        }
    }

    /**
     * The order is yaw about f_252436_, then 90 minus pitch about f_252529_, then a fixed 45; a
     * pitch of 30 gives a 60 tilt. Both angles use the same Mth.m_14179_ call pattern as the
     * flight branch.
     */
    private static void poseEmbeddedInMob(ThrownAxeEntity entity, float partialTick, PoseStack poseStack) {
        float flightYaw = Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_());
        float flightPitch = Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_());
        poseStack.m_252781_(Axis.f_252436_.m_252977_(flightYaw));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F - flightPitch));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(45.0F));
    }

    @Override
    public ResourceLocation m_5478_(ThrownAxeEntity entity) {
        return InventoryMenu.f_39692_;
    }
}
