/*
 * Defines a rare, single-level enchantment in the bow category for the main hand. It accepts
 * whatever WeaponCompatibility.isBowLike accepts, has fixed values of 20 and 45, and excludes one
 * other enchantment.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public class RecallEnchantment extends Enchantment {
    public RecallEnchantment() {
        super(Rarity.RARE, EnchantmentCategory.BOW, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return WeaponCompatibility.isBowLike(stack);
    }

    @Override
    protected boolean m_5975_(Enchantment other) {
        // Only CRACKLESHOT is excluded here, on top of whatever the superclass check returns.
        return super.m_5975_(other)
                && other != ModEnchantments.CRACKLESHOT.get();
    }

    @Override
    public int m_6183_(int level) {
        // The level is ignored; together with m_6175_ the pair is always 20 and 45, a gap of 25.
        return 20;
    }

    @Override
    public int m_6175_(int level) {
        return 45;
    }

    @Override
    public int m_6586_() {
        return 1;
    }
}
