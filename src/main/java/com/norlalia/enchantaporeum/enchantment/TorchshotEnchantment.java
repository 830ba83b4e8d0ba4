/*
 * Defines a single-level bow enchantment for bow-like stacks, with fixed costs and two exclusions.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraft.world.item.enchantment.Enchantments;

public class TorchshotEnchantment extends Enchantment {

    public TorchshotEnchantment() {
        super(Rarity.UNCOMMON, EnchantmentCategory.BOW, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return WeaponCompatibility.isBowLike(stack);
    }

    @Override
    public int m_6183_(int level) {
        // The level is ignored, so every level yields 12 here and 32 in m_6175_, a fixed gap of
        // 20.
        return 12;
    }

    @Override
    public int m_6175_(int level) {
        return 32;
    }

    @Override
    public int m_6586_() {
        return 1;
    }

    @Override
    protected boolean m_5975_(Enchantment other) {
        // Both enchantments are compatible only if the base check passes and the other one is
        // neither Enchantments.f_44952_ nor THUNDEROUS_RETORT. ThunderousRetortEnchantment keeps
        // the inherited check, so this exclusion is declared only from this side.
        return super.m_5975_(other)
                && other != Enchantments.f_44952_
                && other != ModEnchantments.THUNDEROUS_RETORT.get();
    }
}
