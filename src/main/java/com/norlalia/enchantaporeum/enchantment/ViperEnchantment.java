/*
 * Declares a three-level bow enchantment accepted on whatever WeaponCompatibility.isBowLike
 * accepts. On top of the superclass rule, it refuses to combine with FROSTBITE, WITHERING and
 * GAMBLERS_BLIGHT.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public class ViperEnchantment extends Enchantment {
    public ViperEnchantment() {
        super(Rarity.RARE, EnchantmentCategory.BOW, new EquipmentSlot[] { EquipmentSlot.MAINHAND });
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return WeaponCompatibility.isBowLike(stack);
    }

    @Override
    protected boolean m_5975_(Enchantment other) {
        // WitheringEnchantment lists VIPER in turn, so the Viper and Withering exclusion holds
        // whichever side is asked.
        return super.m_5975_(other)
                && other != ModEnchantments.FROSTBITE.get()
                && other != ModEnchantments.WITHERING.get()
                && other != ModEnchantments.GAMBLERS_BLIGHT.get();
    }

    @Override
    public int m_6183_(int level) {
        // 12 at level 1 plus 10 per level: level 3 gives 32, and m_6175_ adds 18 for 50.
        return 12 + (level - 1) * 10;
    }

    @Override
    public int m_6175_(int level) {
        return m_6183_(level) + 18;
    }

    @Override
    public int m_6586_() {
        return 3;
    }
}
