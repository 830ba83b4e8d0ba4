/*
 * Defines a single-level enchantment for bow-like weapons whose overrides return constants. The
 * stack test goes to WeaponCompatibility.isBowLike, and m_5975_ refuses a fixed list of mod
 * enchantments.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public final class EvokersWillEnchantment extends Enchantment {
    public EvokersWillEnchantment() {
        super(Rarity.VERY_RARE, EnchantmentCategory.BOW, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return WeaponCompatibility.isBowLike(stack);
    }

    @Override
    public int m_6183_(int level) {
        // Both cost figures ignore the level. Since m_6586_ returns 1, only the pair 30 and 50 is
        // ever used.
        return 30;
    }

    @Override
    public int m_6175_(int level) {
        return 50;
    }

    @Override
    public int m_6586_() {
        return 1;
    }

    /**
     * Same flag pattern as the other treasure classes here: m_6591_ true, m_6592_ and m_6594_
     * false.
     */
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
    protected boolean m_5975_(Enchantment other) {
        // The superclass check is evaluated first and short-circuits. After it, each of eleven
        // ModEnchantments entries is rejected by identity.
        return super.m_5975_(other)
                && other != ModEnchantments.VEX_SPRAY.get()
                && other != ModEnchantments.SPLINTER.get()
                && other != ModEnchantments.VOLLEY.get()
                && other != ModEnchantments.FISSION.get()
                && other != ModEnchantments.THUNDEROUS_RETORT.get()
                && other != ModEnchantments.CRACKLESHOT.get()
                && other != ModEnchantments.TORCHSHOT.get()
                && other != ModEnchantments.CLOWNFISH.get()
                && other != ModEnchantments.CODACLYSM.get()
                && other != ModEnchantments.RAILGUN.get()
                && other != ModEnchantments.CLUCKED_UP.get();
    }
}
