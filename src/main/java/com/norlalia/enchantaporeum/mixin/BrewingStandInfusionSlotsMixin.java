/*
 * Brings the menu slot rules to the brewing stand block entity's canPlaceItem, so placement by
 * slot index accepts the same extra stacks. Indices 0 to 2 take what BrewingPotionSlotMixin
 * allows, and index 3 takes what BrewingIngredientSlotMixin allows.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BrewingStandBlockEntity.class)
public abstract class BrewingStandInfusionSlotsMixin {

    @Inject(method = "canPlaceItem", at = @At("HEAD"), cancellable = true)
    private void enchantaporeum$allowInfusionItems(int slot, ItemStack stack, CallbackInfoReturnable<Boolean> callback) {
        if (slot >= 0 && slot <= 2) {
            if (stack.m_150930_(Items.f_41996_)
                    || (WeaponCompatibility.isSwordWeapon(stack)
                    && stack.getEnchantmentLevel(ModEnchantments.APOTHIC_BLADE.get()) > 0)) {
                callback.setReturnValue(true);
            }
            // This return keeps indices 0 to 2 out of the index 3 branch. Stacks rejected there
            // still reach the vanilla check, as do all indices above 3.
            return;
        }

        if (slot == 3 && (stack.m_150930_(Items.f_42589_) || stack.m_150930_(Items.f_42736_) || stack.m_150930_(Items.f_42739_))) {
            callback.setReturnValue(true);
        }
    }
}
