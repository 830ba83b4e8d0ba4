/*
 * Lets a shield with DEAD_STOP count as blocking as soon as m_6117_ holds. If the stack from
 * m_21211_ is a shield, and its DEAD_STOP level from EnchantmentLevels is above zero, isBlocking
 * returns true without running vanilla's own checks.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.enchantment.ShieldEnchantment;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class DeadStopInstantBlockMixin {

    @Inject(method = "isBlocking", at = @At("HEAD"), cancellable = true)
    private void enchantaporeum$deadStopIsReadyImmediately(CallbackInfoReturnable<Boolean> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Without m_6117_ the vanilla body runs unchanged.
        if (!self.m_6117_()) return;

        ItemStack stack = self.m_21211_();
        if (ShieldEnchantment.isShield(stack)
                && EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.DEAD_STOP.get(), stack) > 0) {
            // In every case not matched here the callback is left alone and vanilla decides.
            cir.setReturnValue(true);
        }
    }
}
