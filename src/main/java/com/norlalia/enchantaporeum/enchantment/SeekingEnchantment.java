/*
 * A single-variant RARE bow enchantment for main-hand bow-like items, with three levels and two
 * refused partners added to the base-class rules.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public class SeekingEnchantment extends Enchantment {

    public SeekingEnchantment() {
        super(Rarity.RARE, EnchantmentCategory.BOW, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return WeaponCompatibility.isBowLike(stack);
    }

    @Override
    public int m_6183_(int level) {
        // Level 1 gives 14 and level 3 gives 38 (14 + 2*12).
        return 14 + (level - 1) * 12;
    }

    @Override
    public int m_6175_(int level) {
        // Always 20 above m_6183_, so 58 at level 3.
        return this.m_6183_(level) + 20;
    }

    @Override
    public int m_6586_() {
        return 3;
    }

    @Override
    protected boolean m_5975_(Enchantment enchantment) {
        // CLOWNFISH and CODACLYSM are refused only after the base-class check has passed.
        return super.m_5975_(enchantment)
                && enchantment != ModEnchantments.CLOWNFISH.get()
                && enchantment != ModEnchantments.CODACLYSM.get();
    }
}
