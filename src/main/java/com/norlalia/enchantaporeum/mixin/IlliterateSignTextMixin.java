/*
 * Wraps each call to SignRenderer.renderSignText in a world text pass. The call is made once per
 * sign side, selected by front. The head hook opens the pass with the sign's position. The store
 * hook hands the line array to scrambleCurrent, which works on that open pass. The return hook
 * closes it.
 */
package com.norlalia.enchantaporeum.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.norlalia.enchantaporeum.client.IlliterateClientState;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.level.block.entity.SignText;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Opens a world text pass for each side of a sign, scrambles its lines when the pass says so, and
 * closes the pass when the text is drawn.
 */
@Mixin(targets = "net.minecraft.client.renderer.blockentity.SignRenderer")
public abstract class IlliterateSignTextMixin {
    @Inject(method = "renderSignText", at = @At("HEAD"))
    private void enchantaporeum$beginSignText(BlockPos pos, SignText text, PoseStack poseStack, MultiBufferSource buffers,
                                              int packedLight, int lineHeight, int maxWidth, boolean front, CallbackInfo ci) {
        IlliterateClientState.beginSignText(pos);
    }

    /**
     * Catches the local line array as it is stored; whatever this returns is the array the method
     * goes on to draw.
     */
    @ModifyVariable(method = "renderSignText", at = @At("STORE"))
    private FormattedCharSequence[] enchantaporeum$scrambleLines(FormattedCharSequence[] lines) {
        return IlliterateClientState.scrambleCurrent(lines);
    }

    @Inject(method = "renderSignText", at = @At("RETURN"))
    private void enchantaporeum$endSignText(BlockPos pos, SignText text, PoseStack poseStack, MultiBufferSource buffers,
                                            int packedLight, int lineHeight, int maxWidth, boolean front, CallbackInfo ci) {
        // Uses the same endWorldText as the text display hook, so either kind of pass closes the
        // same way.
        IlliterateClientState.endWorldText();
    }
}
