/*
 * Defines a very rare enchantment in the bow category for the main hand. It accepts whatever
 * WeaponCompatibility.isBowLike accepts and has three levels whose values rise linearly.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public class ProvocationEnchantment extends Enchantment {
    public ProvocationEnchantment() {
        super(Rarity.VERY_RARE, EnchantmentCategory.BOW, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return WeaponCompatibility.isBowLike(stack);
    }

    @Override
    public int m_6183_(int level) {
        // Adds 12 for each level above 1, giving 17, 29 and 41 for levels 1 to 3.
        return 17 + (level - 1) * 12;
    }

    @Override
    public int m_6175_(int level) {
        // Stays 16 above m_6183_, so level 1 gives 33.
        return this.m_6183_(level) + 16;
    }

    @Override
    public int m_6586_() {
        return 3;
    }
}
