package com.norlalia.enchantaporeum.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

/**
 * Boots enchantment that cuts fall damage and bounces the wearer back up (KineticReboundEvents).
 * Levels 1 to 3 come naturally; level 4 only from combining two level-3 items at the anvil.
 */
public class KineticReboundEnchantment extends Enchantment {

    public KineticReboundEnchantment() {
        super(Rarity.RARE, EnchantmentCategory.ARMOR_FEET, new EquipmentSlot[]{EquipmentSlot.FEET});
    }

    @Override
    public int m_6183_(int level) {
        // Level 1 gives 10, level 3 gives 30; level 4 sits out of table reach.
        return level >= 4 ? 1000 : 10 + (level - 1) * 10;
    }

    @Override
    public int m_6175_(int level) {
        // Always 15 above the value above. Level 1 gives 25, level 3 gives 45, level 4 gives 1015.
        return this.m_6183_(level) + 15;
    }

    @Override
    public int m_6586_() {
        // Returns 3, yet the two methods above still give values for level 4.
        return 3;
    }
}
