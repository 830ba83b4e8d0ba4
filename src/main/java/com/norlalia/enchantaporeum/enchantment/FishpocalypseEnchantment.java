/*
 * Defines a single-level treasure enchantment for bow-like weapons with constant flags and costs.
 * It refuses a list of mod enchantments plus the vanilla Enchantments.f_44959_.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraft.world.item.enchantment.Enchantments;

public class FishpocalypseEnchantment extends Enchantment {
    /**
     * Very rare, BOW category and main hand only. m_6081_ then narrows the accepted stacks to
     * WeaponCompatibility.isBowLike.
     */
    public FishpocalypseEnchantment() {
        super(Rarity.VERY_RARE, EnchantmentCategory.BOW, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return WeaponCompatibility.isBowLike(stack);
    }

    @Override
    protected boolean m_5975_(Enchantment other) {
        // The superclass check comes first, then nine ModEnchantments entries and the vanilla
        // Enchantments.f_44959_ are compared by identity. The && chain stops at the first match.
        return super.m_5975_(other) &&
                other != ModEnchantments.SPLINTER.get() &&
                other != ModEnchantments.REPULSION.get() &&
                other != ModEnchantments.CLOWNFISH.get() &&
                other != ModEnchantments.SEEKING.get() &&
                other != ModEnchantments.RAILGUN.get() &&
                other != ModEnchantments.THUNDEROUS_RETORT.get() &&
                other != ModEnchantments.CRACKLESHOT.get() &&
                other != ModEnchantments.VOLLEY.get() &&
                other != ModEnchantments.FISSION.get() &&
                other != Enchantments.f_44959_;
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
        // Ignores the level. Since m_6586_ returns 1, the only pair is 120 and 140, well above
        // EvokersWillEnchantment's 30 and 50.
        return 120;
    }

    @Override
    public int m_6175_(int level) {
        return 140;
    }

    @Override
    public int m_6586_() {
        return 1;
    }
}
