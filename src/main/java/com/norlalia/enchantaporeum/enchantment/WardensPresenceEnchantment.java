/*
 * Declares a single-level treasure bow enchantment for whatever WeaponCompatibility.isBowLike
 * accepts, with fixed costs and no combining with SHRIEK or RAILGUN. It does not override
 * canApplyAtEnchantingTable, so table acceptance follows the superclass.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public class WardensPresenceEnchantment extends Enchantment {
    public WardensPresenceEnchantment() {
        super(Rarity.VERY_RARE, EnchantmentCategory.BOW, new EquipmentSlot[] { EquipmentSlot.MAINHAND });
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return WeaponCompatibility.isBowLike(stack);
    }

    @Override
    protected boolean m_5975_(Enchantment other) {
        return super.m_5975_(other)
                && other != ModEnchantments.SHRIEK.get()
                && other != ModEnchantments.RAILGUN.get();
    }

    /**
     * m_6591_ true with m_6592_ and m_6594_ false is the same flag set used by VexSprayEnchantment
     * and WhenBoarsSoarEnchantment.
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
    public int m_6183_(int level) {
        // Level is ignored: the minimum is 60 and the maximum 80 at every level.
        return 60;
    }

    @Override
    public int m_6175_(int level) {
        return 80;
    }

    @Override
    public int m_6586_() {
        return 1;
    }
}
