/*
 * Stops createForEnchantment from making a book for an enchantment that Config reports as
 * disabled. In that case it returns ItemStack.f_41583_ in place of a book. Enabled enchantments go
 * through vanilla unchanged.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.Config;

import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EnchantedBookItem.class)
public abstract class EnabledBookCreationMixin {

    @Inject(method = "createForEnchantment", at = @At("HEAD"), cancellable = true)
    private static void enchantaporeum$enabled(EnchantmentInstance enchantment,
                                               CallbackInfoReturnable<ItemStack> cir) {
        if (!Config.isEnabled(enchantment.f_44947_)) cir.setReturnValue(ItemStack.f_41583_);
    }
}
