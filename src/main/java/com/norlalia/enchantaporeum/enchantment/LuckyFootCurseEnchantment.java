/*
 * Single-level enchantment bound to one item in either hand. m_6081_ accepts that item, but the
 * enchanting-table check refuses every stack. m_6589_ and m_6591_ return true, while m_6592_ and
 * m_6594_ return false.
 */
package com.norlalia.enchantaporeum.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public final class LuckyFootCurseEnchantment extends Enchantment {
	private static final EnchantmentCategory RABBIT_FOOT =
		EnchantmentCategory.create("ENCHANTAPOREUM_CURSED_RABBIT_FOOT", item -> item == Items.f_42648_);

	public LuckyFootCurseEnchantment() {
		super(Rarity.VERY_RARE, RABBIT_FOOT, new EquipmentSlot[] { EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND });
	}

	@Override
	public boolean m_6081_(ItemStack stack) {
		return stack.m_150930_(Items.f_42648_);
	}

	@Override
	public boolean canApplyAtEnchantingTable(ItemStack stack) {
		// Returns false even for stacks that m_6081_ accepts, so the table never offers it.
		return false;
	}

	@Override
	public boolean m_6589_() {
		// Together with m_6591_ returning true and m_6592_ and m_6594_ returning false, these four
		// flags are fixed values and do not depend on the stack.
		return true;
	}

	@Override
	public boolean m_6591_() {
		return true;
	}

	@Override
	public boolean m_6592_() {
		return false;
	}

	public boolean m_6594_() {
		return false;
	}

	@Override
	public int m_6586_() {
		return 1;
	}
}
