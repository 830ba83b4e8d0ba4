/*
 * Changes the stack limits of the EnchantmentMenu$2 slot. f_42436_ items may stack to 64, or to
 * the stack's m_41741_ value, and every other item to 1. m_6641_ judges by the item that m_7993_
 * returns, while m_5866_ judges by the stack it is given.
 */
package com.norlalia.enchantaporeum.mixin;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;

@Mixin(targets = "net.minecraft.world.inventory.EnchantmentMenu$2")
public abstract class EnchantmentInputSlotMixin extends Slot {

    protected EnchantmentInputSlotMixin(Container container, int slot, int x, int y) {
        super(container, slot, x, y);
    }

    @Overwrite
    public int m_6641_() {
        return this.m_7993_().m_150930_(Items.f_42436_) ? 64 : 1;
    }

    public int m_5866_(ItemStack stack) {
        return stack.m_150930_(Items.f_42436_) ? stack.m_41741_() : 1;
    }
}
