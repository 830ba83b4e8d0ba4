/*
 * Defines a three-level main-hand bow enchantment whose item check is
 * WeaponCompatibility.isBowLike and whose cost windows are 20 wide.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public class SwiftflightEnchantment extends Enchantment {
	public SwiftflightEnchantment() {
		super(Rarity.UNCOMMON, EnchantmentCategory.BOW, new EquipmentSlot[] {EquipmentSlot.MAINHAND});
	}

	@Override
	public boolean m_6081_(ItemStack stack) {
		return WeaponCompatibility.isBowLike(stack);
	}

	@Override
	public int m_6183_(int level) {
		// Each level adds 10: level 1 spans 8 to 28, level 3 spans 28 to 48.
		return 8 + (level - 1) * 10;
	}

	@Override
	public int m_6175_(int level) {
		return this.m_6183_(level) + 20;
	}

	@Override
	public int m_6586_() {
		return 3;
	}
}
