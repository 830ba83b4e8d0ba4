/*
 * Implements the gold-armour enchantments as one class parameterised by a Kind constant, which
 * carries the slot set, rarity, level count, base cost and a crossTailor flag. The constructor
 * turns the slot set into an armour category and a slot array for the superclass. m_6081_ accepts
 * an ArmorItem whose own slot is in the kind's set and that isGoldArmor approves, with a
 * horse-armour exception for BASALTWALKER. canApplyAtEnchantingTable reuses m_6081_, and two kinds
 * each refuse one vanilla enchantment.
 */
package com.norlalia.enchantaporeum.enchantment;

import java.util.EnumSet;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraft.world.item.enchantment.Enchantments;

/**
 * Shared implementation for the golden-armour set. Each kind is one enchantment
 * bound to its armour slot and applicable only to gold armour.
 */
public final class GoldArmorEnchantment extends Enchantment {
	/**
	 * isGoldArmor accepts stacks carrying this tag even when their material is not GOLD.
	 */
	public static final TagKey<Item> GOLD_ARMOR = TagKey.m_203882_(Registries.f_256913_,
			ResourceLocation.fromNamespaceAndPath("enchantaporeum", "enchantable/gold_armor"));
	public static final TagKey<Item> GOLD_TOOLS = TagKey.m_203882_(Registries.f_256913_,
			ResourceLocation.fromNamespaceAndPath("enchantaporeum", "enchantable/gold_tools"));

	/**
	 * Every constant has exactly one slot and three levels except AVARICE, which has one level, a
	 * cost of 1000, and is the only kind m_6591_ returns true for.
	 */
	public enum Kind {
		GILDED_TONGUE(slots(EquipmentSlot.HEAD), Enchantment.Rarity.RARE, 3, 18, true),
		LAVASIGHT(slots(EquipmentSlot.HEAD), Enchantment.Rarity.RARE, 3, 18, true),
		HOARDLIGHT(slots(EquipmentSlot.HEAD), Enchantment.Rarity.RARE, 3, 18, true),
		SKULLGUARD(slots(EquipmentSlot.HEAD), Enchantment.Rarity.RARE, 3, 18, true),
		FINERY(slots(EquipmentSlot.HEAD), Enchantment.Rarity.UNCOMMON, 3, 12, true),
		AUREATE_APPETITE(slots(EquipmentSlot.CHEST), Enchantment.Rarity.RARE, 3, 18, true),
		RANSOM(slots(EquipmentSlot.CHEST), Enchantment.Rarity.VERY_RARE, 3, 24, false),
		NETHER_TEMPER(slots(EquipmentSlot.CHEST), Enchantment.Rarity.RARE, 3, 18, true),
		TUSKGUARD(slots(EquipmentSlot.CHEST), Enchantment.Rarity.RARE, 3, 18, true),
		GHASTGUARD(slots(EquipmentSlot.CHEST), Enchantment.Rarity.RARE, 3, 18, true),
		HAZARD_PAY(slots(EquipmentSlot.LEGS), Enchantment.Rarity.RARE, 3, 18, true),
		CINDERPROOF(slots(EquipmentSlot.LEGS), Enchantment.Rarity.RARE, 3, 18, true),
		GILTWORK(slots(EquipmentSlot.LEGS), Enchantment.Rarity.RARE, 3, 18, true),
		FORTRESSBORN(slots(EquipmentSlot.LEGS), Enchantment.Rarity.RARE, 3, 18, true),
		GOLDEN_STANDARD(slots(EquipmentSlot.LEGS), Enchantment.Rarity.RARE, 3, 18, true),
		GOLD_RUSH(slots(EquipmentSlot.LEGS), Enchantment.Rarity.RARE, 3, 18, true),
		MAGMA_TREAD(slots(EquipmentSlot.FEET), Enchantment.Rarity.UNCOMMON, 3, 12, true),
		CROWNWEIGHT(slots(EquipmentSlot.FEET), Enchantment.Rarity.RARE, 3, 18, true),
		BASTIONBORN(slots(EquipmentSlot.FEET), Enchantment.Rarity.RARE, 3, 18, true),
		BASALTWALKER(slots(EquipmentSlot.FEET), Enchantment.Rarity.VERY_RARE, 3, 24, false),
		ASHWALKER(slots(EquipmentSlot.FEET), Enchantment.Rarity.UNCOMMON, 3, 12, true),
		AVARICE(slots(EquipmentSlot.CHEST), Enchantment.Rarity.VERY_RARE, 1, 1000, false);

		final EnumSet<EquipmentSlot> slots;
		final Enchantment.Rarity rarity;
		/**
		 * cost is the level-1 base that m_6183_ builds on.
		 */
		final int levels, cost;
		/**
		 * Exposed through canCrossTailor; it is false only for RANSOM, BASALTWALKER and AVARICE.
		 */
		final boolean crossTailor;

		Kind(EnumSet<EquipmentSlot> slots, Enchantment.Rarity rarity, int levels, int cost,
				boolean crossTailor) {
			this.slots = slots;
			this.rarity = rarity;
			this.levels = levels;
			this.cost = cost;
			this.crossTailor = crossTailor;
		}
	}

	private final Kind kind;

	public GoldArmorEnchantment(Kind kind) {
		// The category and the slot array both come from kind.slots, so they always agree.
		super(kind.rarity, category(kind.slots), kind.slots.toArray(EquipmentSlot[]::new));
		this.kind = kind;
	}

	public Kind kind() { return kind; }
	public boolean supports(EquipmentSlot slot) { return kind.slots.contains(slot); }
	public boolean canCrossTailor() { return kind.crossTailor; }
	/**
	 * Capped at 3; with the current constants this gives 3 for every kind except AVARICE, which
	 * gives 1.
	 */
	public int tableMaxLevel() { return Math.min(3, kind.levels); }
	@Override public int m_6586_() { return kind.levels; }
	/**
	 * With cost 18, levels 1 to 3 give 18, 28 and 38. Math.max stops level 0 or below from
	 * dropping under the base, so level 0 also gives 18 instead of 8.
	 */
	@Override public int m_6183_(int level) { return kind.cost + Math.max(0, level - 1) * 10; }
	@Override public int m_6175_(int level) { return m_6183_(level) + 18; }
	@Override public boolean m_6591_() { return kind == Kind.AVARICE; }
	@Override public boolean m_6592_() { return false; }
	public boolean m_6594_() { return false; }

	@Override
	public boolean m_6081_(ItemStack stack) {
		// This check comes first, so any stack HorseArmorEnchantment.isHorseArmor accepts
		// qualifies for BASALTWALKER without the slot or gold tests.
		if (kind == Kind.BASALTWALKER && HorseArmorEnchantment.isHorseArmor(stack)) return true;
		// The armour's m_40402_ result must be in the kind's slot set, so a gold helmet cannot
		// take a chest kind.
		if (!(stack.m_41720_() instanceof ArmorItem armor) || !kind.slots.contains(armor.m_40402_())) return false;
		return isGoldArmor(stack);
	}

	@Override
	public boolean canApplyAtEnchantingTable(ItemStack stack) {
		// This is the same test as m_6081_, so nothing is filtered out for the table, not even
		// AVARICE.
		return m_6081_(stack);
	}

	@Override
	protected boolean m_5975_(Enchantment other) {
		// BASALTWALKER refuses f_44974_ and ASHWALKER refuses f_44976_, and every other pairing
		// falls through to the base-class answer.
		if (kind == Kind.BASALTWALKER && other == Enchantments.f_44974_) return false;
		if (kind == Kind.ASHWALKER && other == Enchantments.f_44976_) return false;
		return super.m_5975_(other);
	}

	private static EnchantmentCategory category(EnumSet<EquipmentSlot> slots) {
		// A set with more or fewer than one slot falls back to the general ARMOR category.
		if (slots.size() != 1) return EnchantmentCategory.ARMOR;
		return switch (slots.iterator().next()) {
			case HEAD -> EnchantmentCategory.ARMOR_HEAD;
			case CHEST -> EnchantmentCategory.ARMOR_CHEST;
			case LEGS -> EnchantmentCategory.ARMOR_LEGS;
			case FEET -> EnchantmentCategory.ARMOR_FEET;
			default -> EnchantmentCategory.ARMOR;
		};
	}

	private static EnumSet<EquipmentSlot> slots(EquipmentSlot slot) { return EnumSet.of(slot); }

	public static boolean isGoldArmor(ItemStack stack) {
		// Because && binds tighter than ||, the tag alone is enough. Untagged stacks need an
		// ArmorItem whose m_40401_ is ArmorMaterials.GOLD.
		return stack.m_204117_(GOLD_ARMOR) || stack.m_41720_() instanceof ArmorItem armor
				&& armor.m_40401_() == ArmorMaterials.GOLD;
	}

}
