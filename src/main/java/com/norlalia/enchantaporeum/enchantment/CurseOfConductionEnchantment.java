/*
 * Defines a single-level armour curse that takes its part in lightning handling from
 * ConductionEvents. Its overrides fix where it can appear: any armour slot, only stacks whose item
 * is an ArmorItem, never the enchanting table, and fixed values that do not depend on level.
 */
package com.norlalia.enchantaporeum.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

/**
 * Single-level armour curse: lightning striking within 32 blocks is drawn to the wearer (see
 * ConductionEvents).
 */
public final class CurseOfConductionEnchantment extends Enchantment {

    /**
     * VERY_RARE over all four armour slots, so any worn piece can carry the curse.
     */
    public CurseOfConductionEnchantment() {
        super(Enchantment.Rarity.VERY_RARE, EnchantmentCategory.ARMOR,
                new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET});
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        // Rejects stacks whose item is not an ArmorItem, whatever the ARMOR category itself would
        // let through.
        return stack.m_41720_() instanceof ArmorItem;
    }

    @Override
    public boolean m_6589_() {
        return true;
    }

    @Override
    public boolean m_6591_() {
        return true;
    }

    /**
     * Keeps the curse out of enchanting-table offers for every stack.
     */
    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack) {
        return false;
    }

    @Override
    public int m_6586_() {
        return 1;
    }

    @Override
    public int m_6183_(int level) {
        // Fixed at 25 for every level; m_6586_ allows only level 1.
        return 25;
    }

    @Override
    public int m_6175_(int level) {
        // Stays 25 above m_6183_, as KineticReboundEnchantment keeps its pair 15 apart.
        return 50;
    }
}
