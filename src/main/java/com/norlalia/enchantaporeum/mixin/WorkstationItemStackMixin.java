/*
 * Makes supported stacks count as enchantable at a workstation until they already carry
 * enchantments.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.compat.NonstandardEnchanting;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemStack.class)
public abstract class WorkstationItemStackMixin {
    @Inject(method = "isEnchantable", at = @At("HEAD"), cancellable = true)
    private void enchantaporeum$allowWorkstations(CallbackInfoReturnable<Boolean> callback) {
        ItemStack self = (ItemStack) (Object) this;
        // Already enchanted or unsupported stacks fall through to the vanilla check.
        if (NonstandardEnchanting.supports(self) && !self.m_41793_()) {
            callback.setReturnValue(true);
        }
    }
}
