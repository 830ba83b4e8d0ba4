/*
 * One trident enchantment class covers six kinds. WHITEOUT alone is very rare, has a single level,
 * reports true from m_6591_ and false from m_6592_ and m_6594_, while the other five kinds share
 * one rarity, three levels and one cost curve.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public class IceTridentEnchantment extends Enchantment {
	public enum Kind {
		PERMAFROST, GLACIAL_PIN, BLACK_ICE, ICEBREAKER, ICE_FISHING, WHITEOUT
	}

	private final Kind kind;

	public IceTridentEnchantment(Kind kind) {
		super(kind == Kind.WHITEOUT ? Rarity.VERY_RARE : Rarity.RARE, EnchantmentCategory.TRIDENT, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
		this.kind = kind;
	}

	public boolean m_6081_(ItemStack stack) {
		return WeaponCompatibility.isTrident(stack);
	}

	public int m_6183_(int level) {
		// WHITEOUT is fixed at 100; the other kinds start at 17 and add 13 per level, so level 3
		// gives 17 + 26 = 43, and m_6175_ then gives 59.
		return kind == Kind.WHITEOUT ? 100 : 17 + (level - 1) * 13;
	}

	public int m_6175_(int level) {
		return m_6183_(level) + 16;
	}

	public int m_6586_() {
		return kind == Kind.WHITEOUT ? 1 : 3;
	}

	public boolean m_6591_() {
		return kind == Kind.WHITEOUT;
	}

	public boolean m_6592_() {
		return kind != Kind.WHITEOUT;
	}

	public boolean m_6594_() {
		return kind != Kind.WHITEOUT;
	}
}
