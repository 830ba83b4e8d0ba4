/*
 * Defines a very rare, single-level enchantment for the four armour slots that reports true from
 * m_6589_. Its two values are fixed at 25 and 50.
 */
package com.norlalia.enchantaporeum.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public final class CurseOfTheMonsterEnchantment extends Enchantment {

    public CurseOfTheMonsterEnchantment() {
        super(Enchantment.Rarity.VERY_RARE, EnchantmentCategory.ARMOR,
                new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET});
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        // Accepts any ArmorItem, plus any stack that m_150930_ matches against Items.f_42047_,
        // whether or not that item is an ArmorItem. The ARMOR category from the constructor is not
        // consulted.
        return stack.m_41720_() instanceof ArmorItem
                || stack.m_150930_(Items.f_42047_);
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
        return 25;
    }

    @Override
    public int m_6175_(int level) {
        return 50;
    }
}
