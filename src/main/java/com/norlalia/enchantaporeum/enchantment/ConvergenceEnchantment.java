/*
 * Defines a rare, three-level, main-hand enchantment for items that WeaponCompatibility.isBowLike
 * accepts, with values that rise linearly per level.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public class ConvergenceEnchantment extends Enchantment {

    public ConvergenceEnchantment() {
        super(Rarity.RARE, EnchantmentCategory.BOW, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return WeaponCompatibility.isBowLike(stack);
    }

    @Override
    public int m_6183_(int level) {
        // Starts at 14 and adds 11 for each level above 1, so levels 1, 2 and 3 give 14, 25 and
        // 36; m_6175_ adds 18 to each.
        return 14 + (level - 1) * 11;
    }

    @Override
    public int m_6175_(int level) {
        return m_6183_(level) + 18;
    }

    @Override
    public int m_6586_() {
        return 3;
    }
}
