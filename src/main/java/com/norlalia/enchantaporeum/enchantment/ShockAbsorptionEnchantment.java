/*
 * A three-level RARE enchantment limited to shields by reusing ShieldEnchantment.isShield in both
 * the general check and the enchanting-table check. It lists only the offhand slot.
 */
package com.norlalia.enchantaporeum.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public class ShockAbsorptionEnchantment extends Enchantment {

    public ShockAbsorptionEnchantment() {
        // ShieldEnchantment lists both hands, but only OFFHAND is given here.
        super(Rarity.RARE, EnchantmentCategory.BREAKABLE, new EquipmentSlot[]{EquipmentSlot.OFFHAND});
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return ShieldEnchantment.isShield(stack);
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack) {
        return ShieldEnchantment.isShield(stack);
    }

    @Override
    public int m_6183_(int level) {
        // Level 1 gives 12 and level 3 gives 32 (12 + 2*10); m_6175_ adds 15, giving 47.
        return 12 + (level - 1) * 10;
    }

    @Override
    public int m_6175_(int level) {
        return this.m_6183_(level) + 15;
    }

    @Override
    public int m_6586_() {
        return 3;
    }
}
