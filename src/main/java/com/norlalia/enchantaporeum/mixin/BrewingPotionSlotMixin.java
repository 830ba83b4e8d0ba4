/*
 * Widens the brewing stand menu's potion slots, at the head of mayPlace, to accept stacks matching
 * Items.f_41996_ and sword weapons with Apothic Blade at any level above zero. Anything else keeps
 * the vanilla answer, and BrewingStandInfusionSlotsMixin repeats these rules for indices 0 to 2.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.world.inventory.BrewingStandMenu$PotionSlot")
public abstract class BrewingPotionSlotMixin {

    @Inject(method = "mayPlace", at = @At("HEAD"), cancellable = true)
    private void enchantaporeum$allowSpecialBottleItems(ItemStack stack, CallbackInfoReturnable<Boolean> callback) {
        if (stack.m_150930_(Items.f_41996_)) {
            callback.setReturnValue(true);
            // Returning here skips the sword and enchantment lookup once the stack is already
            // accepted.
            return;
        }

        if (WeaponCompatibility.isSwordWeapon(stack)
                && stack.getEnchantmentLevel(ModEnchantments.APOTHIC_BLADE.get()) > 0) {
            callback.setReturnValue(true);
        }
    }
}
