/*
 * Defines a single-level enchantment that m_6081_ and the enchanting-table check both limit to the
 * item Items.f_42656_, in either hand. Its category is the shared BREAKABLE one, so these two
 * overrides narrow what that broader category allows.
 */
package com.norlalia.enchantaporeum.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public final class MiniFigEnchantment extends Enchantment {

    public MiniFigEnchantment() {
        super(Rarity.RARE, EnchantmentCategory.BREAKABLE, new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND});
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return stack.m_150930_(Items.f_42656_);
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack) {
        return stack.m_150930_(Items.f_42656_);
    }

    @Override
    public int m_6586_() {
        return 1;
    }

    @Override
    public int m_6183_(int level) {
        return 16;
    }

    @Override
    public int m_6175_(int level) {
        // Constant at every level: 32 here, against 16 from m_6183_.
        return 32;
    }
}
