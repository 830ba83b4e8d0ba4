/*
 * Defines a very rare, single-level enchantment for the four armour slots. It reports true from
 * m_6589_ and m_6591_, is blocked at the enchanting table, and returns a fixed string from
 * m_44704_.
 */
package com.norlalia.enchantaporeum.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public final class CurseOf303Enchantment extends Enchantment {

    public CurseOf303Enchantment() {
        super(Enchantment.Rarity.VERY_RARE, EnchantmentCategory.WEARABLE,
                new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET});
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        // The empty-stack test comes first, so an empty stack is rejected before its item is
        // passed to WEARABLE.m_7454_.
        return !stack.m_41619_() && EnchantmentCategory.WEARABLE.m_7454_(stack.m_41720_());
    }

    @Override
    public boolean m_6589_() {
        return true;
    }

    @Override
    public boolean m_6591_() {
        return true;
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack) {
        return false;
    }

    public boolean m_6594_() {
        return false;
    }

    @Override
    public int m_6586_() {
        return 1;
    }

    @Override
    public String m_44704_() {
        // A literal constant, so this method's result stays the same whatever name or registry
        // entry the enchantment is given.
        return "enchantment.enchantaporeum.curse_of_303";
    }
}
