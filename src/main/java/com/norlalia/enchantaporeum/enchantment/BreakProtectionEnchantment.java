/*
 * A single rare enchantment for breakable items, listed for every equipment slot, with up to three
 * levels and a steep top-level cost.
 */
package com.norlalia.enchantaporeum.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public final class BreakProtectionEnchantment extends Enchantment {

    public BreakProtectionEnchantment() {
        super(
                Enchantment.Rarity.RARE,
                EnchantmentCategory.BREAKABLE,
                EquipmentSlot.values()
        );
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        // Refuses an empty stack before asking the stack's own m_41763_ test.
        return !stack.m_41619_() && stack.m_41763_();
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack) {
        return m_6081_(stack);
    }

    @Override
    public int m_6586_() {
        return 3;
    }

    @Override
    public int m_6183_(int level) {
        // Levels 1 and 2 cost 18 and 30. Level 3 or above jumps to 100, so level 3 spans 100 to
        // 120.
        return level >= 3 ? 100 : 18 + (level - 1) * 12;
    }

    @Override
    public int m_6175_(int level) {
        return m_6183_(level) + 20;
    }

    /**
     * Returns false for this enchantment, unlike the axe kinds outside the reserved three.
     */
    public boolean m_6594_() {
        return false;
    }
}
