/*
 * Adds acceptance rules to Enchantment. Enchantments.f_44958_ accepts stacks that
 * WeaponCompatibility.isAxeWeapon reports as axes, and Enchantments.f_44974_ accepts stacks that
 * pass HorseArmorEnchantment.isHorseArmor. canEnchant and canApplyAtEnchantingTable carry the same
 * two checks so both paths agree; the checks only ever force true, leaving every other case to the
 * original method.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.enchantment.HorseArmorEnchantment;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Enchantment.class)
public abstract class ChannelingAxeApplicabilityMixin {

    @Inject(method = "canEnchant", at = @At("HEAD"), cancellable = true)
    private void enchantaporeum$channelingAcceptsAxes(ItemStack stack, CallbackInfoReturnable<Boolean> callback) {
        // The enchantment is compared by identity with the registered constants, so each rule
        // applies to that one instance only.
        if ((Object) this == Enchantments.f_44958_ && WeaponCompatibility.isAxeWeapon(stack)) {
            callback.setReturnValue(true);
        }
        if ((Object) this == Enchantments.f_44974_ && HorseArmorEnchantment.isHorseArmor(stack)) {
            callback.setReturnValue(true);
        }
    }

    /**
     * remap = false keeps the target name canApplyAtEnchantingTable exactly as written, without
     * passing it through name remapping.
     */
    @Inject(method = "canApplyAtEnchantingTable", at = @At("HEAD"), cancellable = true, remap = false)
    private void enchantaporeum$channelingAppearsForAxes(ItemStack stack, CallbackInfoReturnable<Boolean> callback) {
        if ((Object) this == Enchantments.f_44958_ && WeaponCompatibility.isAxeWeapon(stack)) {
            callback.setReturnValue(true);
        }
        if ((Object) this == Enchantments.f_44974_ && HorseArmorEnchantment.isHorseArmor(stack)) {
            callback.setReturnValue(true);
        }
    }
}
