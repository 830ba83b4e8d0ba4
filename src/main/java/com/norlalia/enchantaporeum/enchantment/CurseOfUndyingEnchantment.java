/*
 * Defines a very rare, single-level enchantment listed for every equipment slot. It reports true
 * from m_6589_ and false from m_6592_ and m_6594_, and it is blocked at the enchanting table.
 */
package com.norlalia.enchantaporeum.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public final class CurseOfUndyingEnchantment extends Enchantment {

    public CurseOfUndyingEnchantment() {
        super(Rarity.VERY_RARE, EnchantmentCategory.BREAKABLE, EquipmentSlot.values());
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        // An empty stack is rejected before m_41763_ is consulted; any other stack qualifies when
        // m_41763_ is true.
        return !stack.m_41619_() && stack.m_41763_();
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack) {
        return false;
    }

    @Override
    public boolean m_6589_() {
        return true;
    }

    @Override
    public boolean m_6592_() {
        return false;
    }

    public boolean m_6594_() {
        return false;
    }

    @Override
    public int m_6586_() {
        return 1;
    }
}
