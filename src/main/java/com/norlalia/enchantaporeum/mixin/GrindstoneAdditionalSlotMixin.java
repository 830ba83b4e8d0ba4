/*
 * Targets the anonymous slot class GrindstoneMenu$3 and makes its mayPlace return true for
 * Items.f_42517_.
 */
package com.norlalia.enchantaporeum.mixin;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.world.inventory.GrindstoneMenu$3")
public abstract class GrindstoneAdditionalSlotMixin {
    @Inject(method = "mayPlace", at = @At("HEAD"), cancellable = true)
    private void enchantaporeum$allowScribingBook(ItemStack stack, CallbackInfoReturnable<Boolean> callback) {
        // Any other item falls through to the slot's original mayPlace check.
        if (stack.m_150930_(Items.f_42517_)) {
            callback.setReturnValue(true);
        }
    }
}
