/*
 * Defines a very rare, single-level enchantment for the main hand and off hand that reports true
 * from m_6589_. Its two values are fixed at 25 and 50.
 */
package com.norlalia.enchantaporeum.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ElytraItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public final class CurseOfHarmingEnchantment extends Enchantment {

    public CurseOfHarmingEnchantment() {
        super(Enchantment.Rarity.VERY_RARE, EnchantmentCategory.BREAKABLE,
                new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND});
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        // Starts from stacks for which m_41763_ is true, then removes three item types. An
        // ArmorItem, ShieldItem or ElytraItem stack is therefore rejected whatever m_41763_
        // returns for it.
        return stack.m_41763_()
                && !(stack.m_41720_() instanceof ArmorItem)
                && !(stack.m_41720_() instanceof ShieldItem)
                && !(stack.m_41720_() instanceof ElytraItem);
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
