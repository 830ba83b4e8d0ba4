/*
 * Defines a rare, four-level, main-hand enchantment for items that WeaponCompatibility.isBowLike
 * accepts. Besides what the superclass rule excludes, it also rejects THUNDEROUS_RETORT, TORCHSHOT
 * and SPLINTER.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public class CrackleshotEnchantment extends Enchantment {

    public CrackleshotEnchantment() {
        super(Rarity.RARE, EnchantmentCategory.BOW, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return WeaponCompatibility.isBowLike(stack);
    }

    @Override
    protected boolean m_5975_(Enchantment other) {
        // The superclass result is ANDed first, so these three exclusions can only narrow what it
        // allows, never widen it.
        return super.m_5975_(other)
                && other != ModEnchantments.THUNDEROUS_RETORT.get()
                && other != ModEnchantments.TORCHSHOT.get()
                && other != ModEnchantments.SPLINTER.get();
    }

    @Override
    public int m_6183_(int level) {
        // Level 1 gives 12 and each further level adds 10, so levels 1 to 4 give 12, 22, 32 and
        // 42.
        return 12 + (level - 1) * 10;
    }

    @Override
    public int m_6175_(int level) {
        return m_6183_(level) + 18;
    }

    @Override
    public int m_6586_() {
        return 4;
    }
}
