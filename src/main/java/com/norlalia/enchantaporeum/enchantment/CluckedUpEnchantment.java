/*
 * Defines a rare, single-level, main-hand enchantment for items that WeaponCompatibility.isBowLike
 * accepts. Its two level-based values are fixed at 18 and 38, and it refuses to combine with
 * anything.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public class CluckedUpEnchantment extends Enchantment {

    public CluckedUpEnchantment() {
        super(Rarity.RARE, EnchantmentCategory.BOW, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return WeaponCompatibility.isBowLike(stack);
    }

    @Override
    public int m_6183_(int level) {
        // The level argument is ignored because only one level exists; m_6175_ sits 20 above this
        // value.
        return 18;
    }

    @Override
    public int m_6175_(int level) {
        return 38;
    }

    @Override
    public int m_6586_() {
        return 1;
    }

    // Cannot be combined with any other enchantment.
    @Override
    protected boolean m_5975_(Enchantment other) {
        return false;
    }
}
