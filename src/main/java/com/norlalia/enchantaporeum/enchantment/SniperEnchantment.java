/*
 * A single-level VERY_RARE bow enchantment for main-hand bow-like items, with flat costs and
 * SWIFTFLIGHT as its one extra refused partner.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public class SniperEnchantment extends Enchantment {

    public SniperEnchantment() {
        super(Rarity.VERY_RARE, EnchantmentCategory.BOW, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return WeaponCompatibility.isBowLike(stack);
    }

    @Override
    protected boolean m_5975_(Enchantment enchantment) {
        // The base-class refusal is checked first, and SWIFTFLIGHT is refused on top of it.
        return super.m_5975_(enchantment)
                && enchantment != ModEnchantments.SWIFTFLIGHT.get();
    }

    @Override
    public int m_6183_(int level) {
        // Constant because the cap is 1, so the level argument is never used.
        return 30;
    }

    @Override
    public int m_6175_(int level) {
        // Also constant, always 20 above m_6183_.
        return 50;
    }

    @Override
    public int m_6586_() {
        return 1;
    }
}
