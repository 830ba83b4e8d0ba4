/*
 * Re-angles the item drawn in a client player's hand while ItemInHandRenderer.renderItem runs.
 * This applies only where the display context's m_269069_() holds and
 * SwordGuardClientVisuals.shouldPoseFirstPerson agrees for that hand. The HEAD injector pushes a
 * pose, then applies one translation and three rotations; the RETURN injector pops it. Both
 * injectors test the same conditions and must keep doing so, since a push without a matching pop,
 * or a pop without a push, leaves the shared PoseStack unbalanced for everything rendered after
 * it.
 */
package com.norlalia.enchantaporeum.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.norlalia.enchantaporeum.client.SwordGuardClientVisuals;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandRenderer.class)
public abstract class SwordGuardHeldItemMixin {
    @Inject(method = "renderItem", at = @At("HEAD"))
    private void enchantaporeum$beginSwordGuardItem(
            LivingEntity holder,
            ItemStack stack,
            ItemDisplayContext context,
            boolean leftHand,
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight,
            CallbackInfo ci
    ) {
        if (!(holder instanceof AbstractClientPlayer player)) return;
        if (!context.m_269069_() || !SwordGuardClientVisuals.shouldPoseFirstPerson(player, leftHand)) return;

        // Pushed here, popped again in the RETURN injector below
        poseStack.m_85836_();
        // Mirrors the pose for the left hand: with side -1 the first offset becomes 0.16 instead
        // of -0.16, and the two Axis.f_252436_ turns become -72 and -42 degrees.
        float side = leftHand ? -1.0F : 1.0F;
        poseStack.m_85837_(-0.16D * side, 0.10D, 0.02D);
        // The rotations compose in this order, so reordering them gives a different final angle.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(72.0F * side));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-80.0F));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(42.0F * side));
    }

    @Inject(method = "renderItem", at = @At("RETURN"))
    private void enchantaporeum$endSwordGuardItem(
            LivingEntity holder,
            ItemStack stack,
            ItemDisplayContext context,
            boolean leftHand,
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight,
            CallbackInfo ci
    ) {
        if (!(holder instanceof AbstractClientPlayer player)) return;
        if (!context.m_269069_() || !SwordGuardClientVisuals.shouldPoseFirstPerson(player, leftHand)) return;

        poseStack.m_85849_();
    }
}
