/*
 * Rare main-hand enchantment with up to three levels and no exclusions of its own, whose eligible
 * items come from WeaponCompatibility.isBowLike.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

/**
 * Bow-like weapons, up to level III.
 */
public class GrowthEnchantment extends Enchantment {

	public GrowthEnchantment() {
		super(Enchantment.Rarity.RARE, EnchantmentCategory.BOW, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
	}

	@Override
	public boolean m_6081_(ItemStack stack) {
		return WeaponCompatibility.isBowLike(stack);
	}

	/**
	 * Levels 1 to 3 give 12, 23 and 34, and adding 18 in m_6175_ gives 30, 41 and 52.
	 */
	@Override public int m_6183_(int level) { return 12 + (level - 1) * 11; }
	@Override public int m_6175_(int level) { return m_6183_(level) + 18; }
	@Override public int m_6586_() { return 3; }
}
