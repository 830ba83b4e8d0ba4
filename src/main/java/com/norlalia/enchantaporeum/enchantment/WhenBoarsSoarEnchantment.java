/*
 * Declares a single-level treasure enchantment that accepts only stacks matching Items.f_42684_
 * and is never offered at the enchanting table. Unlike the other enchantments here, it lists both
 * the main hand and off hand slots.
 */
package com.norlalia.enchantaporeum.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public final class WhenBoarsSoarEnchantment extends Enchantment {
    public WhenBoarsSoarEnchantment() {
        super(Rarity.VERY_RARE, EnchantmentCategory.BREAKABLE, new EquipmentSlot[] { EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND });
    }

    @Override
    public int m_6586_() {
        return 1;
    }

    @Override
    public int m_6183_(int level) {
        // Fixed 30, with 50 from m_6175_, regardless of level.
        return 30;
    }

    @Override
    public int m_6175_(int level) {
        return 50;
    }

    @Override
    public boolean m_6591_() {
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
    public boolean m_6081_(ItemStack stack) {
        return stack.m_150930_(Items.f_42684_);
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack) {
        // False for every stack, even ones m_6081_ accepts, so the table never applies it.
        return false;
    }
}
