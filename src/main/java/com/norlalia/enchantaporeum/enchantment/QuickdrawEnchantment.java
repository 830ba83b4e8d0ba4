/*
 * Defines an uncommon three-level enchantment in the bow category for the main hand. It accepts
 * whatever WeaponCompatibility.isBowLike accepts.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public class QuickdrawEnchantment extends Enchantment {
    public QuickdrawEnchantment() {
        super(Rarity.UNCOMMON, EnchantmentCategory.BOW, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return WeaponCompatibility.isBowLike(stack);
    }

    @Override
    public int m_6183_(int level) {
        // Adds 10 for each level above 1, giving 8, 18 and 28 for levels 1 to 3.
        return 8 + (level - 1) * 10;
    }

    @Override
    public int m_6175_(int level) {
        // A fixed 20 above m_6183_, so level 3 gives 48.
        return this.m_6183_(level) + 20;
    }

    @Override
    public int m_6586_() {
        return 3;
    }
}
