/*
 * Replaces the render type that LivingEntityRenderer.getRenderType picked, but only for players
 * whose ChainmailCamouflageRenderEvents.camouflageRank is above zero. For them, the result becomes
 * RenderType.m_110473_ built from the renderer's m_5478_ value for that entity. Any other entity,
 * or a rank of zero or below, keeps the vanilla result.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.client.ChainmailCamouflageRenderEvents;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntityRenderer.class)
public abstract class ChainmailCamouflageRenderTypeMixin<T extends LivingEntity> {

    @Inject(method = "getRenderType", at = @At("RETURN"), cancellable = true)
    private void enchantaporeum$mailCamouflage(T entity, boolean bodyVisible, boolean translucent, boolean glowing,
                                               CallbackInfoReturnable<RenderType> cir) {
        if (!(entity instanceof Player player)) {
            return;
        }
        if (ChainmailCamouflageRenderEvents.camouflageRank(player) <= 0) {
            return;
        }

        // The mixin class is not a LivingEntityRenderer at compile time, so this is cast through
        // Object.
        LivingEntityRenderer renderer = (LivingEntityRenderer) (Object) this;
        cir.setReturnValue(RenderType.m_110473_(renderer.m_5478_(entity)));
    }
}
