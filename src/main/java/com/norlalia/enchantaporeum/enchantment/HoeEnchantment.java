/*
 * Implements every hoe enchantment as one class selected by a Kind constant, with switches mapping
 * each kind to rarity, level count and base cost. A stack counts as a hoe when it can perform
 * HOE_DIG or carries ItemTags.f_271298_, and this one test backs both the custom category and
 * m_6081_. Kinds flagged by m_6591_ get a flat cost of 50, are kept off the enchanting table and
 * turn m_6592_ and m_6594_ false. m_5975_ adds pairwise exclusions among hoe kinds after the
 * base-class check.
 */
package com.norlalia.enchantaporeum.enchantment;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraftforge.common.ToolActions;

/**
 * Shared implementation for all hoe enchantments. Treasure kinds are kept off
 * the enchanting table; a few kinds are mutually exclusive.
 */
public final class HoeEnchantment extends Enchantment {
	public enum Kind {
		GREEN_THUMB, BOUNTIFUL, CULTIVATOR, SCYTHE, VINICULTURE,
		IRRIGATION, DEEP_FURROW, SOILKEEPER, COMPOST_TOUCH, FALLOW,
		MYCELIAL_CARE, SPRINGTIDE, OVERRIPE, MOONCROP, SUNFED,
		ROWMAKER, HEDGETRIMMER, MULCHER, ROOTBOUND, ANCIENT_SEED,
		GOLDEN_HARVEST, BLIGHTWARD, GLEANER, BLOODROOT, END_GARDEN,
		NETHERBLOOM, KNEECAPPER, REAPERS_REACH, HOOK, RAKE_OVER,
		BONK, TETANUS, TURNIP_THE_PAIN, GARDEN_WARFARE, DEMETER
	}

	private static final EnchantmentCategory HOE = EnchantmentCategory.create(
			"ENCHANTAPOREUM_HOE", item -> {
				// The category receives only an Item, so a new stack is built to reuse isHoe's
				// stack-based checks.
				return isHoe(new ItemStack(item));
			});
	private final Kind kind;

	public HoeEnchantment(Kind kind) {
		super(rarity(kind), HOE, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
		this.kind = kind;
	}

	public Kind kind() { return kind; }

	public static boolean isHoe(ItemStack stack) {
		// Empty stacks are rejected before the tool-action and tag checks.
		return !stack.m_41619_() && (stack.canPerformAction(ToolActions.HOE_DIG)
				|| stack.m_204117_(ItemTags.f_271298_));
	}

	private static Enchantment.Rarity rarity(Kind kind) {
		return switch (kind) {
			case GREEN_THUMB, ROWMAKER, HEDGETRIMMER, MULCHER, KNEECAPPER,
					HOOK, RAKE_OVER, BONK, TURNIP_THE_PAIN -> Enchantment.Rarity.UNCOMMON;
			case BOUNTIFUL, CULTIVATOR, VINICULTURE, IRRIGATION, DEEP_FURROW,
					SOILKEEPER, COMPOST_TOUCH, FALLOW, MYCELIAL_CARE,
					SPRINGTIDE, MOONCROP, SUNFED, ROOTBOUND,
					REAPERS_REACH, TETANUS -> Enchantment.Rarity.RARE;
			// Every kind not listed falls here, including all eight kinds m_6591_ flags.
			default -> Enchantment.Rarity.VERY_RARE;
		};
	}

	@Override public boolean m_6081_(ItemStack stack) { return isHoe(stack); }
	/**
	 * Flagged kinds are refused at the table even on a valid hoe.
	 */
	@Override public boolean canApplyAtEnchantingTable(ItemStack stack) { return !m_6591_() && m_6081_(stack); }

	@Override
	public int m_6586_() {
		return switch (kind) {
			case BONK, SOILKEEPER, FALLOW, ROOTBOUND, ANCIENT_SEED,
					BLIGHTWARD, DEMETER -> 1;
			// Only the seven listed kinds are single-level.
			default -> 3;
		};
	}

	@Override
	public int m_6183_(int level) {
		// Flagged kinds cost 50 at every level, ahead of the base table.
		if (m_6591_()) return 50;
		int base = switch (kind) {
			case GREEN_THUMB, ROWMAKER, HEDGETRIMMER, MULCHER -> 8;
			case BOUNTIFUL, CULTIVATOR, VINICULTURE, IRRIGATION, DEEP_FURROW,
					COMPOST_TOUCH, SPRINGTIDE, MOONCROP, SUNFED -> 13;
			case SCYTHE, OVERRIPE, GARDEN_WARFARE -> 20;
			// KNEECAPPER, for example, lands here and gives 11, 21 and 31 for levels 1 to 3, while
			// SCYTHE gives 20, 30 and 40.
			default -> 11;
		};
		return base + (level - 1) * 10;
	}

	/**
	 * Adding 22 gives 72 for a flagged kind at any level.
	 */
	@Override public int m_6175_(int level) { return m_6183_(level) + 22; }
	@Override public boolean m_6591_() {
		return kind == Kind.ANCIENT_SEED || kind == Kind.GOLDEN_HARVEST
				|| kind == Kind.BLIGHTWARD || kind == Kind.GLEANER
				|| kind == Kind.BLOODROOT || kind == Kind.END_GARDEN
				|| kind == Kind.NETHERBLOOM || kind == Kind.DEMETER;
	}
	/**
	 * m_6592_ and m_6594_ both return the inverse of m_6591_.
	 */
	@Override public boolean m_6592_() { return !m_6591_(); }
	public boolean m_6594_() { return !m_6591_(); }

	@Override
	protected boolean m_5975_(Enchantment other) {
		if (!super.m_5975_(other)) return false;
		if (other instanceof HoeEnchantment hoe) {
			// pair tests both orders, so each exclusion holds whichever side is asked.
			if (pair(kind, hoe.kind, Kind.CULTIVATOR, Kind.ROWMAKER)) return false;
			if (pair(kind, hoe.kind, Kind.MOONCROP, Kind.SUNFED)) return false;
			// A DEMETER on either side refuses GREEN_THUMB, BOUNTIFUL, CULTIVATOR and SPRINGTIDE
			// and accepts every other hoe kind.
			if (kind == Kind.DEMETER || hoe.kind == Kind.DEMETER) {
				return kind != Kind.GREEN_THUMB
						&& kind != Kind.BOUNTIFUL
						&& kind != Kind.CULTIVATOR
						&& kind != Kind.SPRINGTIDE
						&& hoe.kind != Kind.GREEN_THUMB
						&& hoe.kind != Kind.BOUNTIFUL
						&& hoe.kind != Kind.CULTIVATOR
						&& hoe.kind != Kind.SPRINGTIDE;
			}
		}
		// Enchantments that are not hoe enchantments are allowed once the base-class check passes.
		return true;
	}

	private static boolean pair(Kind first, Kind second, Kind a, Kind b) {
		return (first == a && second == b) || (first == b && second == a);
	}
}
