/*
 * Makes EnchantRandomlyFunction skip enchantments that Config reports as disabled. For such an
 * enchantment, enchantItem returns the stack it was given, and vanilla does not add the chosen
 * enchantment. Enabled enchantments pass to vanilla.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.Config;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.storage.loot.functions.EnchantRandomlyFunction;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EnchantRandomlyFunction.class)
public abstract class EnabledRandomLootMixin {

    @Inject(method = "enchantItem", at = @At("HEAD"), cancellable = true)
    private static void enchantaporeum$enabled(ItemStack stack, Enchantment enchantment,
                                               RandomSource random, CallbackInfoReturnable<ItemStack> cir) {
        // Returning the input stack rather than some other stack keeps the loot item itself in the
        // drop.
        if (!Config.isEnabled(enchantment)) cir.setReturnValue(stack);
    }
}
