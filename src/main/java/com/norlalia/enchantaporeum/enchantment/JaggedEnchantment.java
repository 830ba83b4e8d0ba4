/*
 * A five-level trident enchantment checked through WeaponCompatibility.isTrident, with a linear
 * cost curve, a flat per-level bonus from m_7335_ for every MobType, and no combining with any
 * DamageEnchantment.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.DamageEnchantment;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public class JaggedEnchantment extends Enchantment {
	public JaggedEnchantment() {
		super(Rarity.UNCOMMON, EnchantmentCategory.TRIDENT, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
	}

	public boolean m_6081_(ItemStack stack) {
		return WeaponCompatibility.isTrident(stack);
	}

	public int m_6183_(int level) {
		// Starts at 5 and adds 9 per level, so level 5 gives 5 + 36 = 41, and m_6175_ then gives
		// 56.
		return 5 + (level - 1) * 9;
	}

	public int m_6175_(int level) {
		return m_6183_(level) + 15;
	}

	public int m_6586_() {
		return 5;
	}

	public float m_7335_(int level, MobType mobType) {
		// The mobType is ignored; for example, level 3 gives 1.5 for any mob.
		return level * 0.5F;
	}

	protected boolean m_5975_(Enchantment other) {
		return super.m_5975_(other) && !(other instanceof DamageEnchantment);
	}
}
