/*
 * Sends every enchantment-level lookup on a stack through one call to
 * ItemStack.getEnchantmentLevel.
 */
package com.norlalia.enchantaporeum.compat;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

public final class EnchantmentLevels {
    private EnchantmentLevels() {
    }

    public static int getItemEnchantmentLevel(Enchantment enchantment, ItemStack stack) {
        return stack.getEnchantmentLevel(enchantment);
    }
}
