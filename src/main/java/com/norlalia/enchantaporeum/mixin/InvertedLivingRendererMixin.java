/*
 * Forces LivingEntityRenderer.isEntityUpsideDown to return true for any player with Curse of the
 * Inverted equipped, cancelling the vanilla check at its head. It pairs with the camera roll in
 * InvertedCameraMixin.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.event.CurseUtil;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntityRenderer.class)
public abstract class InvertedLivingRendererMixin {
    @Inject(method = "isEntityUpsideDown", at = @At("HEAD"), cancellable = true)
    private static void enchantaporeum$inverted(LivingEntity entity, CallbackInfoReturnable<Boolean> cir) {
        // For non-players and uncursed players the vanilla method runs unchanged, so its own
        // upside-down rules still apply.
        if (entity instanceof Player player
                && CurseUtil.equipped(player, ModEnchantments.CURSE_OF_THE_INVERTED.get())) {
            cir.setReturnValue(true);
        }
    }
}
