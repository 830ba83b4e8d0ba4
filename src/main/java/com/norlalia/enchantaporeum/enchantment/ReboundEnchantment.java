/*
 * Defines a very rare three-level enchantment for either hand, built on a custom
 * EnchantmentCategory whose predicate is WeaponCompatibility.isAxeWeapon. The category predicate
 * and m_6081_ run the same test, the first on a fresh stack of the bare item and the second on the
 * actual stack. Four other registered enchantments are excluded.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public final class ReboundEnchantment extends Enchantment {
    /**
     * The category predicate receives only an Item, so it wraps it in a new ItemStack with default
     * state before calling isAxeWeapon; a test that depends on the stack's own data can therefore
     * differ from the m_6081_ result.
     */
    private static final EnchantmentCategory AXE =
            EnchantmentCategory.create("ENCHANTAPOREUM_REBOUND_AXE", item ->
                    WeaponCompatibility.isAxeWeapon(new ItemStack(item)));

    public ReboundEnchantment() {
        super(Rarity.VERY_RARE, AXE, new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND});
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return WeaponCompatibility.isAxeWeapon(stack);
    }

    @Override
    public int m_6586_() {
        return 3;
    }

    @Override
    public int m_6183_(int level) {
        // Adds 11 for each level above 1, giving 18, 29 and 40 for levels 1 to 3.
        return 18 + (level - 1) * 11;
    }

    @Override
    public int m_6175_(int level) {
        // 24 above m_6183_, so level 1 gives 42.
        return this.m_6183_(level) + 24;
    }

    @Override
    protected boolean m_5975_(Enchantment other) {
        // A false superclass result returns before the four registry comparisons run.
        if (!super.m_5975_(other)) {
            return false;
        }
        return other != ModEnchantments.TOMAHAWK.get()
                && other != ModEnchantments.RECOLLECTION.get()
                && other != ModEnchantments.SPECTRAL_HURL.get()
                && other != ModEnchantments.EMBEDDED.get();
    }
}
