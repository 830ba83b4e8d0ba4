/*
 * Makes disabled enchantments act as absent inside EnchantmentHelper. Both level lookups return 0
 * for an enchantment that Config marks disabled, before the stack is read at all. The list of
 * enchantments available for a given power and stack is filtered after vanilla builds it.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.Config;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EnchantmentHelper.class)
public abstract class EnabledEnchantmentHelperMixin {

    @Inject(method = "getTagEnchantmentLevel", at = @At("HEAD"), cancellable = true, remap = false)
    private static void enchantaporeum$effectiveTagRank(Enchantment enchantment, ItemStack stack,
                                                        CallbackInfoReturnable<Integer> cir) {
        // Checked at HEAD, so a disabled enchantment returns 0 whatever level the stack stores.
        if (!Config.isEnabled(enchantment)) cir.setReturnValue(0);
    }

    @Inject(method = "getItemEnchantmentLevel", at = @At("HEAD"), cancellable = true)
    private static void enchantaporeum$effectiveItemRank(Enchantment enchantment, ItemStack stack,
                                                         CallbackInfoReturnable<Integer> cir) {
        if (!Config.isEnabled(enchantment)) cir.setReturnValue(0);
    }

    @Inject(method = "getAvailableEnchantmentResults", at = @At("RETURN"), cancellable = true)
    private static void enchantaporeum$available(int modifiedEnchantmentPower, ItemStack stack, boolean treasureAllowed,
                                                 CallbackInfoReturnable<List<EnchantmentInstance>> cir) {
        // Copies the returned list before removing entries, so vanilla's list itself is never
        // changed. Example: [A enabled, B disabled] becomes [A], and an all-disabled result
        // becomes an empty list.
        List<EnchantmentInstance> available = new ArrayList<>(cir.getReturnValue());
        available.removeIf(enchantment -> !Config.isEnabled(enchantment.f_44947_));
        cir.setReturnValue(available);
    }
}
