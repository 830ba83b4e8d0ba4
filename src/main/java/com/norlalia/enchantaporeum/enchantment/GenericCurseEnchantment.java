/*
 * Builds single-level curse enchantments whose item category and equipment slots both come from
 * one Target value, through two static switch helpers evaluated inside the super call. Both
 * switches cover every Target without a default, so a new constant without cases stops
 * compilation. Eligibility in m_6081_ goes through the inherited f_44672_, and
 * canApplyAtEnchantingTable returns false for every stack.
 */
package com.norlalia.enchantaporeum.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

/**
 * Template for single-level treasure curses that cannot be obtained at the
 * enchanting table.
 */
public final class GenericCurseEnchantment extends Enchantment {

	/** Which items a curse applies to; decides both its category and its slots. */
	public enum Target { WEARABLE, FEET, LEGS, CHEST, HEAD, BOWLIKE, ANY_ITEM }

	/** Any bow or crossbow. */
	private static final EnchantmentCategory BOWLIKE = EnchantmentCategory.create(
			"ENCHANTAPOREUM_CURSE_BOWLIKE",
			item -> item instanceof BowItem
					|| item instanceof CrossbowItem);
	/** Any item at all. */
	private static final EnchantmentCategory ANY_ITEM = EnchantmentCategory.create(
			"ENCHANTAPOREUM_CURSE_ANY_ITEM", item -> true);

	public GenericCurseEnchantment(Target target) {
		// The helpers are static because instance methods cannot be called while the super call's
		// arguments are being built.
		super(Rarity.VERY_RARE, category(target), slots(target));
	}

	private static EnchantmentCategory category(Target t) {
		return switch (t) {
			case WEARABLE -> EnchantmentCategory.WEARABLE;
			case FEET -> EnchantmentCategory.ARMOR_FEET;
			case LEGS -> EnchantmentCategory.ARMOR_LEGS;
			case CHEST -> EnchantmentCategory.ARMOR_CHEST;
			case HEAD -> EnchantmentCategory.ARMOR_HEAD;
			case BOWLIKE -> BOWLIKE;
			case ANY_ITEM -> ANY_ITEM;
		};
	}

	private static EquipmentSlot[] slots(Target t) {
		return switch (t) {
			// WEARABLE curses count in any of the four armour slots.
			case WEARABLE -> new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
			case FEET -> new EquipmentSlot[]{EquipmentSlot.FEET};
			case LEGS -> new EquipmentSlot[]{EquipmentSlot.LEGS};
			case CHEST -> new EquipmentSlot[]{EquipmentSlot.CHEST};
			case HEAD -> new EquipmentSlot[]{EquipmentSlot.HEAD};
			// Bow and any-item curses count in either hand.
			case BOWLIKE, ANY_ITEM -> new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND};
		};
	}

	@Override public boolean m_6081_(ItemStack stack) {
		// Empty stacks are rejected before the item reaches f_44672_.m_7454_.
		return !stack.m_41619_() && f_44672_.m_7454_(stack.m_41720_());
	}
	@Override public boolean m_6589_() { return true; } // curse
	@Override public boolean m_6591_() { return true; }
	/**
	 * A constant false keeps every Target off the table, whatever the item.
	 */
	@Override public boolean canApplyAtEnchantingTable(ItemStack stack) { return false; }
	/** Single level. */
	@Override public int m_6586_() { return 1; }
	/** Not discoverable. */
	public boolean m_6594_() { return false; }
}
