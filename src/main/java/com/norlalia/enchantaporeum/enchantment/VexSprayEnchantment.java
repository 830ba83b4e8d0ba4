/*
 * Declares a single-level treasure enchantment restricted to stacks that
 * WeaponCompatibility.isCrossbow accepts, with fixed costs. The table check reuses the item check.
 * Compatibility keeps the superclass result and then rules out a long list of other ranged-weapon
 * enchantments.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraft.world.item.enchantment.Enchantments;

public final class VexSprayEnchantment extends Enchantment {
    public VexSprayEnchantment() {
        super(Rarity.VERY_RARE, EnchantmentCategory.CROSSBOW, new EquipmentSlot[] { EquipmentSlot.MAINHAND });
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return WeaponCompatibility.isCrossbow(stack);
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack) {
        // The table accepts exactly what m_6081_ accepts; the treasure flag from m_6591_ is not
        // consulted here.
        return m_6081_(stack);
    }

    @Override
    public int m_6183_(int level) {
        // Level is ignored: 30 here and 50 in m_6175_.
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

    @Override
    public boolean m_6591_() {
        return true;
    }

    @Override
    public boolean m_6592_() {
        return false;
    }

    /**
     * Mirrors m_6592_ and also returns false.
     */
    public boolean m_6594_() {
        return false;
    }

    @Override
    protected boolean m_5975_(Enchantment other) {
        // Identity comparisons against registered instances, with each .get() called on every
        // check. Combining is refused if the superclass refuses it or if other is any enchantment
        // in this list, including the vanilla Enchantments.f_44959_.
        return super.m_5975_(other)
                && other != ModEnchantments.EVOKERS_WILL.get()
                && other != Enchantments.f_44959_
                && other != ModEnchantments.SPLINTER.get()
                && other != ModEnchantments.VOLLEY.get()
                && other != ModEnchantments.FISSION.get()
                && other != ModEnchantments.SEEKING.get()
                && other != ModEnchantments.CONVERGENCE.get()
                && other != ModEnchantments.REPULSION.get()
                && other != ModEnchantments.OVERLOAD.get()
                && other != ModEnchantments.THUNDEROUS_RETORT.get()
                && other != ModEnchantments.CRACKLESHOT.get()
                && other != ModEnchantments.TORCHSHOT.get()
                && other != ModEnchantments.CLOWNFISH.get()
                && other != ModEnchantments.CODACLYSM.get()
                && other != ModEnchantments.RAILGUN.get()
                && other != ModEnchantments.GATLING.get()
                && other != ModEnchantments.CLUCKED_UP.get();
    }
}
