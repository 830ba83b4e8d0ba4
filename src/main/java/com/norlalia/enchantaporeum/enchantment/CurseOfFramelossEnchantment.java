/*
 * Defines a very rare, single-level enchantment that reports true from m_6589_ and is listed for
 * every equipment slot. It accepts any stack for which m_41763_ is true, and its two values are
 * fixed at 28 and 50.
 */
package com.norlalia.enchantaporeum.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public final class CurseOfFramelossEnchantment extends Enchantment {

    public CurseOfFramelossEnchantment() {
        super(Rarity.VERY_RARE, EnchantmentCategory.BREAKABLE, EquipmentSlot.values());
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return stack.m_41763_();
    }

    @Override
    public boolean m_6589_() {
        return true;
    }

    @Override
    public int m_6586_() {
        return 1;
    }

    @Override
    public int m_6183_(int level) {
        // Ignores the level because only level 1 exists; the gap up to m_6175_ is 22.
        return 28;
    }

    @Override
    public int m_6175_(int level) {
        return 50;
    }
}
