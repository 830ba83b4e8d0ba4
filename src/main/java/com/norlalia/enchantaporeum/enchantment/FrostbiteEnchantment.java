/*
 * Defines a rare main-hand enchantment whose eligible items are decided by
 * WeaponCompatibility.isBowLike rather than by the BOW category alone. It goes up to three levels
 * and adds three ModEnchantments exclusions to the base-class check.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

/**
 * Bow-like weapons, up to level III. Cannot be combined with Withering, Viper
 * or Gambler's Blight.
 */
public class FrostbiteEnchantment extends Enchantment {

	public FrostbiteEnchantment() {
		super(Enchantment.Rarity.RARE, EnchantmentCategory.BOW, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
	}

	@Override
	public boolean m_6081_(ItemStack stack) {
		return WeaponCompatibility.isBowLike(stack);
	}

	@Override
	protected boolean m_5975_(Enchantment other) {
		// The base-class answer must hold as well. GamblersBlightEnchantment lists Frostbite in
		// turn, so that pair is refused from either side.
		return super.m_5975_(other)
				&& other != ModEnchantments.WITHERING.get()
				&& other != ModEnchantments.VIPER.get()
				&& other != ModEnchantments.GAMBLERS_BLIGHT.get();
	}

	/**
	 * Level 1 gives 10, level 2 gives 20 and level 3 gives 30, and m_6175_ below adds 18 to reach
	 * 28, 38 and 48.
	 */
	@Override public int m_6183_(int level) { return 10 + (level - 1) * 10; }
	@Override public int m_6175_(int level) { return m_6183_(level) + 18; }
	@Override public int m_6586_() { return 3; }
}
