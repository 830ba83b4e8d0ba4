/*
 * Defines a single-level enchantment tied to one item, Items.f_42648_, held in either hand. The
 * custom category passed to the superclass and both stack checks use that same single-item test,
 * so they accept the same items.
 */
package com.norlalia.enchantaporeum.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public final class LuckyFootEnchantment extends Enchantment {

    /**
     * Static, so the category is created once when the class loads and every instance shares it.
     */
    private static final EnchantmentCategory RABBIT_FOOT = EnchantmentCategory.create(
            "ENCHANTAPOREUM_RABBIT_FOOT", item -> item == Items.f_42648_
    );

    public LuckyFootEnchantment() {
        super(Rarity.RARE, RABBIT_FOOT, new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND});
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return stack.m_150930_(Items.f_42648_);
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack) {
        return stack.m_150930_(Items.f_42648_);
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
        // Fixed at every level: 38 here, against 16 from m_6183_.
        return 38;
    }
}
