/*
 * Three-level main-hand enchantment whose item check uses WeaponCompatibility.isBowLike on the
 * stack rather than the BOW category alone, with costs rising by 12 per level.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public class LiquidLungEnchantment extends Enchantment {
	public LiquidLungEnchantment() {
		super(Rarity.VERY_RARE, EnchantmentCategory.BOW, new EquipmentSlot[] { EquipmentSlot.MAINHAND });
	}

	@Override
	public boolean m_6081_(ItemStack stack) {
		return WeaponCompatibility.isBowLike(stack);
	}

	@Override
	public int m_6183_(int level) {
		// Level 1 gives 16, level 2 gives 28 and level 3 gives 40; m_6175_ adds 16, so level 3
		// spans 40 to 56.
		return 16 + (level - 1) * 12;
	}

	@Override
	public int m_6175_(int level) {
		return this.m_6183_(level) + 16;
	}

	@Override
	public int m_6586_() {
		return 3;
	}
}
