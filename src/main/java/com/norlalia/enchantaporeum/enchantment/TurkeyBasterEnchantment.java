/*
 * Binds an enchantment to a single item by two separate checks, the custom category and m_6081_,
 * and gives it fixed costs and constant flags.
 */
package com.norlalia.enchantaporeum.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

/**
 * Treasure-only enchantment that is never offered by the enchanting table,
 * not tradeable and not discoverable.
 */
public final class TurkeyBasterEnchantment extends Enchantment {

    /** A category that accepts only this single item. */
    private static final EnchantmentCategory STICK = EnchantmentCategory.create(
            "ENCHANTAPOREUM_DNA_STICK",
            item -> item == Items.f_42398_);

    public TurkeyBasterEnchantment() {
        super(Rarity.VERY_RARE, STICK, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        // Tests the same item as the STICK predicate, so both checks must change together if the
        // target item changes.
        return stack.m_150930_(Items.f_42398_);
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack) {
        // False whatever the stack, so this path stays closed even though m_6081_ accepts the
        // item.
        return false;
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
    public int m_6183_(int level) {
        // The level is ignored, so every level yields 100 here and 120 in m_6175_. No m_6586_
        // override exists, so the level cap comes from the base class.
        return 100;
    }

    @Override
    public int m_6175_(int level) {
        return 120;
    }
}
