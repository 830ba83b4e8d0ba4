/*
 * Defines a five-level bow enchantment that applies to any stack WeaponCompatibility.isBowLike
 * accepts, with a stepped cost table.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public class ThunderousRetortEnchantment extends Enchantment {

    public ThunderousRetortEnchantment() {
        super(Rarity.VERY_RARE, EnchantmentCategory.BOW, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return WeaponCompatibility.isBowLike(stack);
    }

    @Override
    public int m_6183_(int level) {
        // Levels 1 to 3 rise by 8 (18, 26, 34), then level 4 jumps to 80; level 5 and any other
        // value, including 0 or a negative level, fall to 110.
        return switch (level) {
            case 1 -> 18;
            case 2 -> 26;
            case 3 -> 34;
            case 4 -> 80;
            default -> 110;
        };
    }

    @Override
    public int m_6175_(int level) {
        // Always 10 above m_6183_ for the same level, e.g. level 4 gives 80 + 10 = 90.
        return this.m_6183_(level) + 10;
    }

    @Override
    public int m_6586_() {
        return 5;
    }
}
