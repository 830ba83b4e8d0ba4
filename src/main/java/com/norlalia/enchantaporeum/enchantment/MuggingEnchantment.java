/*
 * Defines a three-level main-hand enchantment. It is registered under the BOW category, but
 * m_6081_ defers to WeaponCompatibility.isBowLike. m_6594_ is fixed false, and the cost rises 8
 * per level before jumping at the top level.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public class MuggingEnchantment extends Enchantment {
    public MuggingEnchantment() {
        super(Rarity.VERY_RARE, EnchantmentCategory.BOW, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return WeaponCompatibility.isBowLike(stack);
    }

    @Override
    public int m_6183_(int level) {
        // Levels 1 and 2 give 28 and 36, and level 3 or above gives a flat 100. m_6175_ then gives
        // 48, 56 and 120.
        return level >= 3 ? 100 : 28 + (level - 1) * 8;
    }

    @Override
    public int m_6175_(int level) {
        return m_6183_(level) + 20;
    }

    @Override
    public int m_6586_() {
        return 3;
    }

    public boolean m_6594_() {
        return false;
    }
}
