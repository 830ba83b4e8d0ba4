/*
 * Draws selected primed TNT smaller by wrapping the vanilla TNT render call with one hook at its
 * start and one at every return. Both hooks decide with ClusterbombEvents.isMiniVisual, so the
 * pose-stack calls made at the start are matched by the one made at the end.
 */
package com.norlalia.enchantaporeum.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.norlalia.enchantaporeum.event.ClusterbombEvents;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.TntRenderer;
import net.minecraft.world.entity.item.PrimedTnt;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(TntRenderer.class)
public abstract class MiniTntRendererMixin {
    /** Shrinks only the rendered cube of mini TNT. */
    @Inject(method = "render", at = @At("HEAD"))
    private void enchantaporeum$beginMiniTnt(PrimedTnt tnt, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight, CallbackInfo ci) {
        // Ordinary TNT returns here and renders exactly as vanilla draws it.
        if (!ClusterbombEvents.isMiniVisual(tnt)) {
            return;
        }
        poseStack.m_85836_();
        poseStack.m_85841_(0.48F, 0.48F, 0.48F);
    }

    @Inject(method = "render", at = @At("RETURN"))
    private void enchantaporeum$endMiniTnt(PrimedTnt tnt, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight, CallbackInfo ci) {
        // Uses the same test as the start hook, so this call runs exactly when those calls did.
        if (ClusterbombEvents.isMiniVisual(tnt)) {
            poseStack.m_85849_();
        }
    }
}
