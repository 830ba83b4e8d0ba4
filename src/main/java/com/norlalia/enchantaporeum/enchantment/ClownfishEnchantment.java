/*
 * Defines a rare, main-hand enchantment for items that WeaponCompatibility.isBowLike accepts. It
 * has five levels and a hand-tuned level table, and it rejects SEEKING and CODACLYSM on top of the
 * superclass rule.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public class ClownfishEnchantment extends Enchantment {

    public ClownfishEnchantment() {
        super(Rarity.RARE, EnchantmentCategory.BOW, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return WeaponCompatibility.isBowLike(stack);
    }

    @Override
    public int m_6183_(int level) {
        // The table is not linear: levels 1 and 2 give 10 and 19, and level 3 jumps to 100. Any
        // level outside 1 to 4, including 0 or a negative level, falls to 160.
        return switch (level) {
            case 1 -> 10;
            case 2 -> 19;
            case 3 -> 100;
            case 4 -> 130;
            default -> 160;
        };
    }

    @Override
    public int m_6175_(int level) {
        // Keeps a fixed gap of 18 above m_6183_, so level 3 gives 118 and level 5 gives 178.
        return m_6183_(level) + 18;
    }

    @Override
    public int m_6586_() {
        return 5;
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

    @Override
    protected boolean m_5975_(Enchantment other) {
        return super.m_5975_(other)
                && other != ModEnchantments.SEEKING.get()
                && other != ModEnchantments.CODACLYSM.get();
    }
}
