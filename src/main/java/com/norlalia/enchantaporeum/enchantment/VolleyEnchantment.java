/*
 * Declares a five-level bow enchantment accepted on whatever WeaponCompatibility.isBowLike
 * accepts. It refuses to combine with SPLINTER and CRACKLESHOT.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public class VolleyEnchantment extends Enchantment {
    public VolleyEnchantment() {
        super(Rarity.VERY_RARE, EnchantmentCategory.BOW, new EquipmentSlot[] { EquipmentSlot.MAINHAND });
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return WeaponCompatibility.isBowLike(stack);
    }

    @Override
    protected boolean m_5975_(Enchantment other) {
        return super.m_5975_(other)
                && other != ModEnchantments.SPLINTER.get()
                && other != ModEnchantments.CRACKLESHOT.get();
    }

    @Override
    public int m_6183_(int level) {
        // Costs come from a table, not a formula: 14, 22 and 30 for levels 1 to 3. Any other
        // level, including 4 and 5 within m_6586_'s range, falls to 70.
        return switch (level) {
            case 1 -> 14;
            case 2 -> 22;
            case 3 -> 30;
            default -> 70;
        };
    }

    @Override
    public int m_6175_(int level) {
        // 15 above the minimum: e.g. 29 at level 1, and 85 at level 4 or 5.
        return m_6183_(level) + 15;
    }

    @Override
    public int m_6586_() {
        return 5;
    }
}
