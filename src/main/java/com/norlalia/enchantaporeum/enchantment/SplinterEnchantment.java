/*
 * A three-level RARE bow enchantment for main-hand bow-like items that refuses one vanilla
 * enchantment and three of the mod's own, on top of the base-class rules.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraft.world.item.enchantment.Enchantments;

public class SplinterEnchantment extends Enchantment {

    public SplinterEnchantment() {
        super(Rarity.RARE, EnchantmentCategory.BOW, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return WeaponCompatibility.isBowLike(stack);
    }

    @Override
    protected boolean m_5975_(Enchantment enchantment) {
        // f_44959_ is compared by identity with the vanilla Enchantments constant. The other three
        // are compared with the values their registry objects return when this method runs.
        return super.m_5975_(enchantment)
                && enchantment != Enchantments.f_44959_
                && enchantment != ModEnchantments.THUNDEROUS_RETORT.get()
                && enchantment != ModEnchantments.REPULSION.get()
                && enchantment != ModEnchantments.CODACLYSM.get();
    }

    @Override
    public int m_6183_(int level) {
        // Level 1 gives 15 and level 3 gives 39 (15 + 2*12).
        return 15 + (level - 1) * 12;
    }

    @Override
    public int m_6175_(int level) {
        // Always 20 above m_6183_, so 59 at level 3.
        return this.m_6183_(level) + 20;
    }

    @Override
    public int m_6586_() {
        return 3;
    }
}
