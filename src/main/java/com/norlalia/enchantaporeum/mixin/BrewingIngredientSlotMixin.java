/*
 * Widens what the brewing stand menu's ingredient slot accepts: at the head of mayPlace, stacks
 * matching any of three Items constants are accepted outright, and every other stack falls through
 * to the vanilla check.
 */
package com.norlalia.enchantaporeum.mixin;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.world.inventory.BrewingStandMenu$IngredientsSlot")
public abstract class BrewingIngredientSlotMixin {

    @Inject(method = "mayPlace", at = @At("HEAD"), cancellable = true)
    private void enchantaporeum$allowPotion(ItemStack stack, CallbackInfoReturnable<Boolean> callback) {
        if (stack.m_150930_(Items.f_42589_) || stack.m_150930_(Items.f_42736_) || stack.m_150930_(Items.f_42739_)) {
            callback.setReturnValue(true);
        }
    }
}
