/*
 * Provides a five-level mainhand bow enchantment that accepts any stack WeaponCompatibility.isBow
 * approves.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public class OverloadEnchantment extends Enchantment {
    public OverloadEnchantment() {
        super(Rarity.VERY_RARE, EnchantmentCategory.BOW, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return WeaponCompatibility.isBow(stack);
    }

    @Override
    public int m_6183_(int level) {
        // The cost steps by 8 through level 3 and then jumps: level 4 costs 70, and level 5 or any
        // unlisted value, including 0, costs 100.
        return switch (level) {
            case 1 -> 12;
            case 2 -> 20;
            case 3 -> 28;
            case 4 -> 70;
            default -> 100;
        };
    }

    @Override
    public int m_6175_(int level) {
        // The window is 12 wide, for example 70 to 82 at level 4.
        return this.m_6183_(level) + 12;
    }

    @Override
    public int m_6586_() {
        return 5;
    }
}
