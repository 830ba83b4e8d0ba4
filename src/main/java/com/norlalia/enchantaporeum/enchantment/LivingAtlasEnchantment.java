/*
 * Single-level enchantment for two map items held in either hand, with fixed costs of 18 and 42.
 * The category predicate tests the two items by Item identity, m_6081_ tests the same two on the
 * stack, and the enchanting-table check reuses m_6081_.
 */
package com.norlalia.enchantaporeum.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public final class LivingAtlasEnchantment extends Enchantment {
	private static final EnchantmentCategory MAP =
		EnchantmentCategory.create("ENCHANTAPOREUM_MAP", item -> item == Items.f_42676_ || item == Items.f_42573_);

	public LivingAtlasEnchantment() {
		super(Rarity.RARE, MAP, new EquipmentSlot[] { EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND });
	}

	@Override
	public boolean m_6081_(ItemStack stack) {
		// Has to stay in step with the two items in the MAP category predicate.
		return stack.m_150930_(Items.f_42676_) || stack.m_150930_(Items.f_42573_);
	}

	@Override
	public boolean canApplyAtEnchantingTable(ItemStack stack) {
		return this.m_6081_(stack);
	}

	@Override
	public int m_6586_() {
		return 1;
	}

	@Override
	public int m_6183_(int level) {
		// The same value at every level; with one level the argument has no effect.
		return 18;
	}

	@Override
	public int m_6175_(int level) {
		return 42;
	}
}
