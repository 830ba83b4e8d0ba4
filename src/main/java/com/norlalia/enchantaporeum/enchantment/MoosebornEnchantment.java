/*
 * Defines a single-level axe enchantment for either hand. The category and m_6081_ share
 * WeaponCompatibility.isAxeWeapon, and the category feeds it the stack from item.m_7968_().
 * m_6591_ is fixed true, m_6592_ and m_6594_ are fixed false, and both costs are flat. m_5975_
 * defers to the superclass first and then rejects four named mod enchantments.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

/**
 * Axe-only treasure enchantment with a single level. Incompatible with Vindicator's Rage,
 * Topple, Wedge and Lumberjack.
 */
public final class MoosebornEnchantment extends Enchantment {

    private static final EnchantmentCategory AXE = EnchantmentCategory.create(
            "ENCHANTAPOREUM_MOOSEBORN", item -> WeaponCompatibility.isAxeWeapon(item.m_7968_())
    );

    public MoosebornEnchantment() {
        super(Rarity.VERY_RARE, AXE, new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND});
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return WeaponCompatibility.isAxeWeapon(stack);
    }

    @Override
    public int m_6586_() { return 1; }

    @Override
    public int m_6183_(int level) { return 100; }

    /**
     * Flat at every level: 120 here, against 100 from m_6183_.
     */
    @Override
    public int m_6175_(int level) { return 120; }

    // Treasure only: neither tradeable nor discoverable.
    @Override public boolean m_6591_() { return true; }
    @Override public boolean m_6592_() { return false; }
    public boolean m_6594_() { return false; }

    @Override
    protected boolean m_5975_(Enchantment other) {
        // Checked first, so the identity checks below can only reject.
        if (!super.m_5975_(other)) return false;
        // Each comparison is by reference against the object returned by that entry's get().
        return other != ModEnchantments.VINDICATORS_RAGE.get()
                && other != ModEnchantments.TOPPLE.get()
                && other != ModEnchantments.WEDGE.get()
                && other != ModEnchantments.LUMBERJACK.get();
    }
}
