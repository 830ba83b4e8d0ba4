/*
 * A single-level bow enchantment whose applicability comes from WeaponCompatibility.isBowLike
 * rather than from the BOW category alone.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public class HydrodynamicEnchantment extends Enchantment {
	public HydrodynamicEnchantment() {
		super(Rarity.UNCOMMON, EnchantmentCategory.BOW, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
	}

	public boolean m_6081_(ItemStack stack) {
		return WeaponCompatibility.isBowLike(stack);
	}

	public int m_6183_(int level) {
		// Both costs ignore the level argument: this one is fixed at 12 and m_6175_ is fixed at
		// 35.
		return 12;
	}

	public int m_6175_(int level) {
		return 35;
	}

	public int m_6586_() {
		return 1;
	}
}
