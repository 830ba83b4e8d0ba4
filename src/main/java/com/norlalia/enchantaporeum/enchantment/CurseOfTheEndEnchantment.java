/*
 * Defines a very rare, single-level enchantment for the four armour slots that reports true from
 * m_6589_. Its two values are fixed at 29 and 50.
 */
package com.norlalia.enchantaporeum.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ElytraItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public final class CurseOfTheEndEnchantment extends Enchantment {

    public CurseOfTheEndEnchantment() {
        super(Enchantment.Rarity.VERY_RARE, EnchantmentCategory.ARMOR,
                new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET});
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        // Tests only the item's type, so elytra qualify alongside armour. The ARMOR category
        // passed to the constructor plays no part in this check.
        return stack.m_41720_() instanceof ArmorItem || stack.m_41720_() instanceof ElytraItem;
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
        return 29;
    }

    @Override
    public int m_6175_(int level) {
        return 50;
    }
}
