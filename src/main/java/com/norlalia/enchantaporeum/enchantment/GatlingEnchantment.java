/*
 * Defines a very rare main-hand enchantment for stacks that WeaponCompatibility.isCrossbow
 * accepts, with up to three levels. It refuses RAILGUN and RECALL from ModEnchantments on top of
 * the base-class check.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

/**
 * Crossbows, up to level III. Cannot be combined with Railgun or Recall.
 */
public class GatlingEnchantment extends Enchantment {

	public GatlingEnchantment() {
		super(Enchantment.Rarity.VERY_RARE, EnchantmentCategory.CROSSBOW, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
	}

	@Override
	public boolean m_6081_(ItemStack stack) {
		return WeaponCompatibility.isCrossbow(stack);
	}

	@Override
	protected boolean m_5975_(Enchantment other) {
		// Both exclusions apply only after the base-class answer has passed.
		return super.m_5975_(other) && other != ModEnchantments.RAILGUN.get() && other != ModEnchantments.RECALL.get();
	}

	/**
	 * Levels 1 to 3 give 24, 40 and 56, and adding 18 in m_6175_ gives 42, 58 and 74.
	 */
	@Override public int m_6183_(int level) { return 24 + (level - 1) * 16; }
	@Override public int m_6175_(int level) { return m_6183_(level) + 18; }
	@Override public int m_6586_() { return 3; }
}
