/*
 * Defines a very rare main-hand enchantment for stacks that WeaponCompatibility.isBowLike accepts,
 * with up to three levels. It refuses Frostbite, Withering and Viper on top of the base-class
 * check, and its cost numbers grow 12 per level.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

/**
 * Bow-like weapons, up to level III. Cannot be combined with Frostbite,
 * Withering or Viper.
 */
public class GamblersBlightEnchantment extends Enchantment {

	public GamblersBlightEnchantment() {
		super(Enchantment.Rarity.VERY_RARE, EnchantmentCategory.BOW, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
	}

	@Override
	public boolean m_6081_(ItemStack stack) {
		return WeaponCompatibility.isBowLike(stack);
	}

	@Override
	protected boolean m_5975_(Enchantment other) {
		// Frostbite lists this enchantment in turn, so the exclusion between the two holds in both
		// directions.
		return super.m_5975_(other)
				&& other != ModEnchantments.FROSTBITE.get()
				&& other != ModEnchantments.WITHERING.get()
				&& other != ModEnchantments.VIPER.get();
	}

	/**
	 * Levels 1 to 3 give 16, 28 and 40, and m_6175_ adds 15 to reach 31, 43 and 55.
	 */
	@Override public int m_6183_(int level) { return 16 + (level - 1) * 12; }
	@Override public int m_6175_(int level) { return m_6183_(level) + 15; }
	@Override public int m_6586_() { return 3; }
}
