/*
 * Declares a very rare, main-hand enchantment for bow-like items with up to three levels. Its cost
 * lower bound starts at 16 and rises 12 per level, and the upper bound is 16 higher, so level 3
 * spans 40 to 56.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public class ApotasisEnchantment extends Enchantment {
	public ApotasisEnchantment() {
		super(Rarity.VERY_RARE, EnchantmentCategory.BOW, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
	}

	@Override
	public boolean m_6081_(ItemStack stack) {
		return WeaponCompatibility.isBowLike(stack);
	}

	@Override
	public int m_6183_(int level) {
		return 16 + (level - 1) * 12;
	}

	@Override
	public int m_6175_(int level) {
		return m_6183_(level) + 16;
	}

	@Override
	public int m_6586_() {
		return 3;
	}
}
