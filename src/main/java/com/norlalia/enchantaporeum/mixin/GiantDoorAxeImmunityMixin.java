/*
 * Cancels Player.disableShield at its head when the stack from m_21211_() is a shield carrying
 * GIANT_DOOR. As a result, nothing in that method runs for such a shield, whatever the value of
 * sprintingAxe.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.enchantment.ShieldEnchantment;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public abstract class GiantDoorAxeImmunityMixin {
    @Inject(method = "disableShield", at = @At("HEAD"), cancellable = true)
    private void enchantaporeum$keepGiantDoorRaised(boolean sprintingAxe, CallbackInfo callback) {
        Player player = (Player) (Object) this;
        ItemStack shield = player.m_21211_();
        // A non-shield stack, or a shield with a GIANT_DOOR level of 0, lets disableShield proceed
        // normally.
        if (ShieldEnchantment.isShield(shield)
                && EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.GIANT_DOOR.get(), shield) > 0) {
            callback.cancel();
        }
    }
}
