/*
 * Keeps villager offers whose result carries a disabled enchantment from being used. The
 * enchantments are read through EnchantmentHelper.m_44831_ from the stack that m_45368_ returns.
 * If any of them is disabled per Config, isOutOfStock reports true after vanilla has run, and take
 * refuses before vanilla runs.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.Config;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.trading.MerchantOffer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MerchantOffer.class)
public abstract class EnabledMerchantOfferMixin {

    @Shadow
    public abstract ItemStack m_45368_();

    @Inject(method = "isOutOfStock", at = @At("RETURN"), cancellable = true)
    private void enchantaporeum$dormantOffer(CallbackInfoReturnable<Boolean> cir) {
        if (EnchantmentHelper.m_44831_(this.m_45368_()).keySet()
                .stream().anyMatch(enchantment -> !Config.isEnabled(enchantment))) cir.setReturnValue(true);
    }

    @Inject(method = "take", at = @At("HEAD"), cancellable = true)
    private void enchantaporeum$rejectDormantPurchase(ItemStack baseCost, ItemStack costB,
                                                      CallbackInfoReturnable<Boolean> cir) {
        // Repeats the same check, so take returns false on its own, whatever the out-of-stock flag
        // says.
        if (EnchantmentHelper.m_44831_(this.m_45368_()).keySet()
                .stream().anyMatch(enchantment -> !Config.isEnabled(enchantment))) cir.setReturnValue(false);
    }
}
