/*
 * A single-level, very rare enchantment for the four armour slots that reports true from m_6589_
 * and m_6591_ and is kept off the enchanting table.
 */
package com.norlalia.enchantaporeum.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public final class IlliterateEnchantment extends Enchantment {
    public IlliterateEnchantment() {
        super(Rarity.VERY_RARE, EnchantmentCategory.WEARABLE, new EquipmentSlot[]{
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
        });
    }

    @Override public boolean m_6589_() { return true; }
    @Override public boolean m_6591_() { return true; }
    /**
     * Acceptance is tested against the WEARABLE category on the stack's item, the same category
     * passed to the constructor, so any item that category accepts qualifies.
     */
    @Override public boolean m_6081_(ItemStack stack) { return EnchantmentCategory.WEARABLE.m_7454_(stack.m_41720_()); }
    @Override public boolean canApplyAtEnchantingTable(ItemStack stack) { return false; }
    public boolean m_6594_() { return false; }
    @Override public int m_6586_() { return 1; }
}
