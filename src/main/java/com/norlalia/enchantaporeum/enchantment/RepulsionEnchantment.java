/*
 * Defines a rare four-level enchantment in the bow category for the main hand, using
 * WeaponCompatibility.isBowLike as its item test. Its per-level values come from a switch table
 * rather than a formula, and it excludes two other registered enchantments.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public class RepulsionEnchantment extends Enchantment {
    public RepulsionEnchantment() {
        super(Rarity.RARE, EnchantmentCategory.BOW, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return WeaponCompatibility.isBowLike(stack);
    }

    @Override
    public int m_6183_(int level) {
        int i;
        // Levels 1 to 3 step by 11, giving 12, 23 and 34; level 4 and any other input, including 0
        // or negative values, fall to the default of 70, a jump of 36.
        switch (level) {
            case 1 -> i = 12;
            case 2 -> i = 23;
            case 3 -> i = 34;
            default -> i = 70;
        }
        return i;
    }

    @Override
    public int m_6175_(int level) {
        // 16 above m_6183_, so level 4 gives 86 and level 1 gives 28.
        return this.m_6183_(level) + 16;
    }

    @Override
    public int m_6586_() {
        return 4;
    }

    @Override
    protected boolean m_5975_(Enchantment other) {
        return super.m_5975_(other)
                && other != ModEnchantments.SPLINTER.get()
                && other != ModEnchantments.CODACLYSM.get();
    }
}
