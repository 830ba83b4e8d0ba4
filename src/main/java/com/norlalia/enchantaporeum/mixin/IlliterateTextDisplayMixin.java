/*
 * Brackets the drawing of a text display with a world text pass. The head hook opens the pass at
 * the display's m_20182_ value. The return hook closes it with endWorldText, the same close the
 * sign hook uses. Any scrambling of the display's text therefore happens while the pass is open.
 */
package com.norlalia.enchantaporeum.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.norlalia.enchantaporeum.client.IlliterateClientState;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Display;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Wraps the drawing of a text display in a world text pass at the display's position.
 */
@Mixin(targets = "net.minecraft.client.renderer.entity.DisplayRenderer$TextDisplayRenderer")
public abstract class IlliterateTextDisplayMixin {
    /**
     * A full descriptor pins the exact renderInner taking a TextDisplay and its TextRenderState;
     * sharing it keeps both hooks on the same method.
     */
    private static final String RENDER_INNER = "renderInner(Lnet/minecraft/world/entity/Display$TextDisplay;"
            + "Lnet/minecraft/world/entity/Display$TextDisplay$TextRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;"
            + "Lnet/minecraft/client/renderer/MultiBufferSource;IF)V";

    @Inject(method = RENDER_INNER, at = @At("HEAD"))
    private void enchantaporeum$beginTextDisplay(Display.TextDisplay display, Display.TextDisplay.TextRenderState state,
                                                 PoseStack poseStack, MultiBufferSource buffers, int packedLight,
                                                 float partialTick, CallbackInfo ci) {
        // Opens the pass before any of the display's text is drawn.
        IlliterateClientState.beginTextDisplay(display.m_20182_());
    }

    @Inject(method = RENDER_INNER, at = @At("RETURN"))
    private void enchantaporeum$endTextDisplay(Display.TextDisplay display, Display.TextDisplay.TextRenderState state,
                                               PoseStack poseStack, MultiBufferSource buffers, int packedLight,
                                               float partialTick, CallbackInfo ci) {
        // Closes the pass once renderInner has drawn everything.
        IlliterateClientState.endWorldText();
    }
}
