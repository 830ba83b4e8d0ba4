/*
 * Defines single-level enchantments for armor stand items, usable from either hand. TRAINING_DUMMY
 * is rare and POSER and ARMED are uncommon. The kind() accessor lets other code tell the three
 * apart.
 */
package com.norlalia.enchantaporeum.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorStandItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

/**
 * Armor Stand category enchantments; this class only declares where and how the books may appear.
 */
public final class ArmorStandEnchantment extends Enchantment {
	public enum Kind {
		TRAINING_DUMMY,
		POSER,
		ARMED
	}

	/**
	 * The category is created once, when the class loads, and matches only items that are
	 * ArmorStandItem instances.
	 */
	private static final EnchantmentCategory ARMOR_STAND = EnchantmentCategory.create(
			"ENCHANTAPOREUM_ARMOR_STAND", item -> item instanceof ArmorStandItem);

	private final Kind kind;

	public ArmorStandEnchantment(Kind kind) {
		super(kind == Kind.TRAINING_DUMMY ? Rarity.RARE : Rarity.UNCOMMON, ARMOR_STAND,
				new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND});
		this.kind = kind;
	}

	public Kind kind() {
		return kind;
	}

	@Override
	public int m_6586_() {
		return 1;
	}
}
