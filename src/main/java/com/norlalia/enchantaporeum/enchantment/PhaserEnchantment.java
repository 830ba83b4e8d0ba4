/*
 * Defines a rare enchantment in the bow category for the main hand. Any stack that
 * WeaponCompatibility.isBowLike accepts can take it. It has three levels on a linear formula and a
 * check that rules out five other registered enchantments.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public class PhaserEnchantment extends Enchantment {
    public PhaserEnchantment() {
        super(Rarity.RARE, EnchantmentCategory.BOW, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return WeaponCompatibility.isBowLike(stack);
    }

    @Override
    protected boolean m_5975_(Enchantment other) {
        // True only when the superclass check passes and other is none of the five listed registry
        // entries; each .get() result is compared by reference, not by equality.
        return super.m_5975_(other)
                && other != ModEnchantments.RICOCHET.get()
                && other != ModEnchantments.SCULKSTEP.get()
                && other != ModEnchantments.SONIC_RUPTURE.get()
                && other != ModEnchantments.CRACKLESHOT.get()
                && other != ModEnchantments.RAILGUN.get();
    }

    @Override
    public int m_6183_(int level) {
        // Adds 15 for each level above 1, giving 18, 33 and 48 for levels 1 to 3.
        return 18 + (level - 1) * 15;
    }

    @Override
    public int m_6175_(int level) {
        // Always 20 above m_6183_ for the same level, so level 1 gives 38.
        return this.m_6183_(level) + 20;
    }

    @Override
    public int m_6586_() {
        return 3;
    }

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
}
