/*
 * Narrows the field of view on the client while the local player has Curse of Myopia equipped, by
 * scaling the value vanilla getFov has already computed.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.event.CurseUtil;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(GameRenderer.class)
public abstract class MyopiaGameRendererMixin {
    /**
     * Curse of Myopia: narrows the already computed field of view and applies a gentle wobble,
     * never going below 18 degrees.
     */
    @Inject(method = "getFov", at = @At("RETURN"), cancellable = true)
    private void enchantaporeum$badPrescription(Camera camera, float partialTick, boolean useFovSetting, CallbackInfoReturnable<Double> callback) {
        Minecraft minecraft = Minecraft.m_91087_();
        Player player = minecraft.f_91074_;
        // With no local player, or without the curse equipped, the vanilla value is returned as
        // is.
        if (player == null || !CurseUtil.equipped(player, ModEnchantments.CURSE_OF_MYOPIA.get())) {
            return;
        }
        // The factor swings between 0.39 and 0.57 around 0.48, completing one cycle about every 74
        // ticks. A 70 degree FOV becomes 33.6 at the midpoint. A 40 degree FOV times 0.39 gives
        // 15.6, which the 18 degree floor raises to 18.
        double wobble = 0.48D + Math.sin((player.f_19797_ + partialTick) * 0.085D) * 0.09D;
        callback.setReturnValue(Math.max(18.0D, callback.getReturnValue() * wobble));
    }
}
