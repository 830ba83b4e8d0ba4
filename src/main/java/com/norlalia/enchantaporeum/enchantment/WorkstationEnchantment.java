/*
 * Defines a set of enchantments for block items, one per Kind constant, where each Kind fixes its
 * Family, maximum level, rarity and base cost. familyOf decides which items take an enchantment.
 * It maps a stack to its block and then, through a chain of block type checks and two block tags,
 * to a Family. An enchantment fits only stacks of its own Family. The two cost methods derive
 * per-level bounds from the base cost, with several Kinds pinned to 100 and 120, and compatibility
 * keeps enchantments within one Family minus the pairs listed in incompatible.
 */
package com.norlalia.enchantaporeum.enchantment;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraft.world.level.block.AbstractCauldronBlock;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BrewingStandBlock;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.level.block.EnchantmentTableBlock;
import net.minecraft.world.level.block.GrindstoneBlock;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.SpawnerBlock;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.TorchBlock;

/**
 * Each instance holds one Kind and reads its rarity, family, max level and costs from it, so two
 * instances built from the same Kind behave alike.
 */
public final class WorkstationEnchantment extends Enchantment {
	private final Kind kind;

	/**
	 * Constant arguments are Family, max level, rarity and base cost, in that order; base cost
	 * only feeds the default formula in m_6183_, so Kinds special-cased there ignore it at some or
	 * all levels, for example ARCANE_REACH never uses its 18.
	 */
	public enum Kind {
		REINFORCED(Family.ANVIL, 3, Rarity.UNCOMMON, 18),
		UNBOUNDED(Family.ANVIL, 3, Rarity.RARE, 28),
		FRUGALITY(Family.ANVIL, 3, Rarity.RARE, 24),
		BLACKWORK(Family.ANVIL, 4, Rarity.VERY_RARE, 30),
		POTENT_BREWING(Family.BREWING, 3, Rarity.RARE, 24),
		ACCELERANT(Family.BREWING, 3, Rarity.UNCOMMON, 18),
		CONSERVATION(Family.BREWING, 3, Rarity.RARE, 26),
		VOLATILE_INFUSION(Family.BREWING, 1, Rarity.VERY_RARE, 30),
		SCRIBING(Family.GRINDSTONE, 1, Rarity.VERY_RARE, 30),
		HONED(Family.GRINDSTONE, 3, Rarity.UNCOMMON, 18),
		RECLAMATION(Family.GRINDSTONE, 3, Rarity.RARE, 22),
		PURIFICATION(Family.GRINDSTONE, 3, Rarity.VERY_RARE, 32),
		BELLOWS(Family.FURNACE, 3, Rarity.RARE, 22),
		ABUNDANCE(Family.FURNACE, 3, Rarity.VERY_RARE, 30),
		FUEL_ECONOMY(Family.FURNACE, 3, Rarity.RARE, 24),
		ARCANE_REACH(Family.ENCHANTING_TABLE, 5, Rarity.RARE, 18),
		CALIBRATION(Family.ENCHANTING_TABLE, 3, Rarity.UNCOMMON, 12),
		RUNIC_ECHO(Family.ENCHANTING_TABLE, 3, Rarity.VERY_RARE, 20),
		GILDED_APOTHEOSIS(Family.ENCHANTING_TABLE, 1, Rarity.VERY_RARE, 100),
		WAYLIGHT(Family.TORCH, 3, Rarity.UNCOMMON, 16),
		WARDING_FLAME(Family.TORCH, 3, Rarity.RARE, 22),
		HEARTHLIGHT(Family.TORCH, 3, Rarity.RARE, 24),
		WATCHFIRE(Family.TORCH, 3, Rarity.VERY_RARE, 30),
		RESTLESS_CAGE(Family.SPAWNER, 3, Rarity.VERY_RARE, 100),
		BROOD(Family.SPAWNER, 3, Rarity.VERY_RARE, 100),
		FARWATCH(Family.SPAWNER, 3, Rarity.VERY_RARE, 100),
		NARROWCAST(Family.SPAWNER, 3, Rarity.VERY_RARE, 100),
		PROSPERITY(Family.SPAWNER, 3, Rarity.VERY_RARE, 100),
		CONDENSED(Family.SPAWNER, 1, Rarity.VERY_RARE, 100),
		UNSHADED(Family.SPAWNER, 1, Rarity.VERY_RARE, 100),
		SPAWNWRIGHT(Family.SPAWNER, 1, Rarity.VERY_RARE, 100),
		BOTTOMLESS(Family.CAULDRON, 1, Rarity.VERY_RARE, 100),
		RESERVOIR(Family.CAULDRON, 3, Rarity.RARE, 18),
		RAINKEEPER(Family.CAULDRON, 3, Rarity.UNCOMMON, 14),
		MATURATION(Family.CAULDRON, 3, Rarity.RARE, 22),
		CULTURED(Family.CAULDRON, 3, Rarity.VERY_RARE, 28),
		MARINATION(Family.CAULDRON, 3, Rarity.RARE, 24),
		ARROWBATH(Family.CAULDRON, 1, Rarity.RARE, 27),
		CLUSTERBOMB(Family.TNT, 3, Rarity.RARE, 24),
		EXCAVATOR(Family.TNT, 3, Rarity.RARE, 25),
		CONTAINMENT(Family.TNT, 1, Rarity.VERY_RARE, 30),
		FLASHPOINT(Family.TNT, 3, Rarity.RARE, 22),
		BLOODHOUND(Family.TNT, 3, Rarity.VERY_RARE, 27),
		FALSE_ALARM(Family.TNT, 1, Rarity.UNCOMMON, 18),
		MORTAR(Family.TNT, 3, Rarity.VERY_RARE, 29),
		DRY_FUSE(Family.TNT, 1, Rarity.RARE, 23),
		INCENDIARY(Family.TNT, 3, Rarity.RARE, 24),
		INSTANTANEOUS(Family.TNT, 1, Rarity.VERY_RARE, 30),
		BACKFILL(Family.TNT, 3, Rarity.RARE, 26),
		CRITICAL_MASS(Family.TNT, 1, Rarity.VERY_RARE, 100),
		STOKED(Family.CAMPFIRE, 3, Rarity.UNCOMMON, 1),
		HOMEFIRE(Family.CAMPFIRE, 3, Rarity.RARE, 22),
		FEASTFIRE(Family.CAMPFIRE, 3, Rarity.RARE, 24),
		WITCHSMOKE(Family.CAMPFIRE, 3, Rarity.VERY_RARE, 28),
		SIGNAL_PYRE(Family.CAMPFIRE, 3, Rarity.RARE, 20),
		SINGULARITY(Family.HOPPER, 1, Rarity.VERY_RARE, 30),
		VACUUM(Family.HOPPER, 3, Rarity.RARE, 20),
		FILTRATION(Family.HOPPER, 1, Rarity.UNCOMMON, 1),
		APIARY(Family.HOPPER, 3, Rarity.RARE, 24),
		ENCORE(Family.JUKEBOX, 1, Rarity.UNCOMMON, 1),
		BATTLE_HYMN(Family.JUKEBOX, 3, Rarity.RARE, 24),
		SHUFFLE(Family.JUKEBOX, 3, Rarity.RARE, 22),
		RICH_YIELD(Family.COMPOSTER, 3, Rarity.RARE, 20),
		SCAVENGER(Family.COMPOSTER, 1, Rarity.UNCOMMON, 1),
		MYCOLOGIST(Family.COMPOSTER, 3, Rarity.RARE, 22),
		VERDANT_PULSE(Family.COMPOSTER, 3, Rarity.VERY_RARE, 28),
		SPRINKLER(Family.COMPOSTER, 3, Rarity.RARE, 22),
		DECOMPOSITION(Family.COMPOSTER, 3, Rarity.UNCOMMON, 16),
		FORBIDDEN_INDEX(Family.LECTERN, 1, Rarity.VERY_RARE, 30),
		ARCHIVIST(Family.LECTERN, 1, Rarity.RARE, 1),
		SCHOLARS_CHIME(Family.LECTERN, 3, Rarity.RARE, 20),
		PROJECTION(Family.LECTERN, 1, Rarity.RARE, 22),
		/**
		 * DEAD_AIR is the only WOOL Kind, and WOOL is reached through block tags rather than a
		 * block class in familyOf.
		 */
		DEAD_AIR(Family.WOOL, 1, Rarity.RARE, 26);

		private final Family family;
		private final int maxLevel;
		private final Rarity rarity;
		private final int baseCost;

		Kind(final Family family, final int maxLevel, final Rarity rarity, final int baseCost) {
			this.family = family;
			this.maxLevel = maxLevel;
			this.rarity = rarity;
			this.baseCost = baseCost;
		}
	}

	/**
	 * Each Family matches one branch of familyOf(Block); a stack whose block hits no branch has no
	 * Family at all.
	 */
	public enum Family {
		ANVIL,
		BREWING,
		GRINDSTONE,
		FURNACE,
		ENCHANTING_TABLE,
		TORCH,
		SPAWNER,
		CAULDRON,
		TNT,
		CAMPFIRE,
		HOPPER,
		JUKEBOX,
		COMPOSTER,
		LECTERN,
		WOOL
	}

	public WorkstationEnchantment(final Kind kind) {
		// Rarity comes from the Kind and every equipment slot is passed; which stacks qualify is
		// narrowed by the m_6081_ override below.
		super(kind.rarity, EnchantmentCategory.BREAKABLE, EquipmentSlot.values());
		this.kind = kind;
	}

	public Kind kind() {
		return kind;
	}

	public Family family() {
		return kind.family;
	}

	@Override
	public boolean m_6081_(final ItemStack stack) {
		// familyOf returns null for unsupported stacks, and null never equals kind.family because
		// every Kind has a non-null family, so those stacks are rejected.
		return familyOf(stack) == kind.family;
	}

	@Override
	public boolean canApplyAtEnchantingTable(final ItemStack stack) {
		// CRITICAL_MASS and GILDED_APOTHEOSIS are kept off the table; every other Kind uses the
		// same family check as m_6081_.
		return kind != Kind.CRITICAL_MASS && kind != Kind.GILDED_APOTHEOSIS && m_6081_(stack);
	}

	@Override
	public boolean m_6591_() {
		// True for exactly the two Kinds excluded from the enchanting table.
		return kind == Kind.CRITICAL_MASS || kind == Kind.GILDED_APOTHEOSIS;
	}

	@Override
	public boolean m_6592_() {
		// Three Kinds return false here: the two table-excluded ones plus FORBIDDEN_INDEX.
		return kind != Kind.CRITICAL_MASS && kind != Kind.FORBIDDEN_INDEX && kind != Kind.GILDED_APOTHEOSIS;
	}

	/**
	 * Same three-Kind exclusion as m_6592_; keep both lists in step when adding Kinds.
	 */
	public boolean m_6594_() {
		return kind != Kind.CRITICAL_MASS && kind != Kind.FORBIDDEN_INDEX && kind != Kind.GILDED_APOTHEOSIS;
	}

	@Override
	public int m_6183_(final int level) {
		// Checks run in order and the first match wins; for these four Kinds, level 3 and up is
		// pinned to 100. For example, RUNIC_ECHO level 2 still uses the formula (20 + 9 = 29), but
		// level 3 returns 100.
		if (level >= 3 && (kind == Kind.RUNIC_ECHO || kind == Kind.HEARTHLIGHT || kind == Kind.WATCHFIRE || kind == Kind.PURIFICATION)) {
			return 100;
		}
		if (kind == Kind.BLACKWORK && level >= 2) {
			return 100;
		}
		if (kind == Kind.ARCANE_REACH) {
			// Fixed table instead of the base cost: levels 1, 2 and 3 give 1, 8 and 24, and levels
			// 4 and 5 fall to the default arm and give 100.
			return switch (level) {
				case 1 -> 1;
				case 2 -> 8;
				case 3 -> 24;
				default -> 100;
			};
		}
		// Every SPAWNER Kind gets 100 at every level, whatever its base cost.
		if (kind.family == Family.SPAWNER) {
			return 100;
		}
		if (kind == Kind.BOTTOMLESS) {
			return 100;
		}
		if (kind == Kind.FORBIDDEN_INDEX) {
			return 100;
		}
		if (kind == Kind.GILDED_APOTHEOSIS) {
			return 100;
		}
		// Default is base cost plus 9 per level above 1, e.g. REINFORCED level 3 gives 18 + 2 * 9
		// = 36, and STOKED with base 1 gives 1, 10, 19.
		return kind.baseCost + (level - 1) * 9;
	}

	@Override
	public int m_6175_(final int level) {
		// Mirrors each special case of m_6183_ with 120 in place of 100, so a pinned level spans
		// 100 to 120; the cases must stay here, since the fallback below would give 117.
		if (level >= 3 && (kind == Kind.RUNIC_ECHO || kind == Kind.HEARTHLIGHT || kind == Kind.WATCHFIRE || kind == Kind.PURIFICATION)) {
			return 120;
		}
		if (kind == Kind.BLACKWORK && level >= 2) {
			return 120;
		}
		if (kind == Kind.ARCANE_REACH) {
			// These maxima pair with the minima 1, 8 and 24 from m_6183_.
			return switch (level) {
				case 1 -> 22;
				case 2 -> 34;
				case 3 -> 50;
				default -> 120;
			};
		}
		if (kind.family == Family.SPAWNER) {
			return 120;
		}
		if (kind == Kind.BOTTOMLESS) {
			return 120;
		}
		if (kind == Kind.FORBIDDEN_INDEX) {
			return 120;
		}
		if (kind == Kind.GILDED_APOTHEOSIS) {
			return 120;
		}
		// Otherwise the window is 17 above the minimum, e.g. REINFORCED level 3 gives 36 to 53.
		return m_6183_(level) + 17;
	}

	@Override
	public int m_6586_() {
		return kind.maxLevel;
	}

	@Override
	protected boolean m_5975_(final Enchantment other) {
		// Two of these enchantments coexist only when they share a Family, are not a listed pair
		// and the superclass also agrees, so different Families always fail; any other enchantment
		// is left wholly to the superclass.
		if (other instanceof WorkstationEnchantment workstation) {
			return family() == workstation.family()
					&& !incompatible(kind, workstation.kind)
					&& super.m_5975_(other);
		}
		return super.m_5975_(other);
	}

	/**
	 * pair checks both orders, so each pair is listed once. CRITICAL_MASS conflicts with every TNT
	 * Kind, including another CRITICAL_MASS, so CRITICAL_MASS with FLASHPOINT returns true though
	 * no pair names them.
	 */
	private static boolean incompatible(final Kind first, final Kind second) {
		return pair(first, second, Kind.UNBOUNDED, Kind.FRUGALITY)
				|| pair(first, second, Kind.POTENT_BREWING, Kind.CONSERVATION)
				|| pair(first, second, Kind.SCRIBING, Kind.HONED)
				|| pair(first, second, Kind.SCRIBING, Kind.RECLAMATION)
				|| pair(first, second, Kind.HONED, Kind.RECLAMATION)
				|| pair(first, second, Kind.PURIFICATION, Kind.SCRIBING)
				|| pair(first, second, Kind.PURIFICATION, Kind.HONED)
				|| pair(first, second, Kind.ARCANE_REACH, Kind.CALIBRATION)
				|| pair(first, second, Kind.WATCHFIRE, Kind.WARDING_FLAME)
				|| pair(first, second, Kind.WATCHFIRE, Kind.HEARTHLIGHT)
				|| pair(first, second, Kind.HOMEFIRE, Kind.WITCHSMOKE)
				|| pair(first, second, Kind.RESTLESS_CAGE, Kind.BROOD)
				|| pair(first, second, Kind.EXCAVATOR, Kind.CONTAINMENT)
				|| pair(first, second, Kind.EXCAVATOR, Kind.CLUSTERBOMB)
				|| pair(first, second, Kind.EXCAVATOR, Kind.MORTAR)
				|| pair(first, second, Kind.MORTAR, Kind.CLUSTERBOMB)
				|| pair(first, second, Kind.MORTAR, Kind.FALSE_ALARM)
				|| pair(first, second, Kind.INSTANTANEOUS, Kind.MORTAR)
				|| pair(first, second, Kind.INSTANTANEOUS, Kind.FALSE_ALARM)
				|| pair(first, second, Kind.INSTANTANEOUS, Kind.BLOODHOUND)
				|| pair(first, second, Kind.BACKFILL, Kind.EXCAVATOR)
				|| pair(first, second, Kind.BACKFILL, Kind.CONTAINMENT)
				|| pair(first, second, Kind.BACKFILL, Kind.CLUSTERBOMB)
				|| pair(first, second, Kind.BACKFILL, Kind.MORTAR)
				|| first == Kind.CRITICAL_MASS && second.family == Family.TNT
				|| second == Kind.CRITICAL_MASS && first.family == Family.TNT;
	}

	/**
	 * Order-insensitive match: true when (first, second) equals (left, right) either way round.
	 */
	private static boolean pair(final Kind first, final Kind second, final Kind left, final Kind right) {
		return (first == left && second == right) || (first == right && second == left);
	}

	public static boolean isSupported(final ItemStack stack) {
		// A stack is supported exactly when its block maps to some Family.
		return familyOf(stack) != null;
	}

	public static Family familyOf(final ItemStack stack) {
		// Only stacks whose m_41720_ result is a BlockItem are classified, through the block from
		// m_40614_; any other item gives null.
		if (stack.m_41720_() instanceof BlockItem blockItem) {
			return familyOf(blockItem.m_40614_());
		}
		return null;
	}

	public static Family familyOf(final Block block) {
		// instanceof tests run in sequence and the first match wins, so a block that is an
		// instance of several tested classes gets the earliest Family listed.
		if (block instanceof AnvilBlock) {
			return Family.ANVIL;
		}
		if (block instanceof BrewingStandBlock) {
			return Family.BREWING;
		}
		if (block instanceof GrindstoneBlock) {
			return Family.GRINDSTONE;
		}
		if (block instanceof AbstractFurnaceBlock) {
			return Family.FURNACE;
		}
		if (block instanceof EnchantmentTableBlock) {
			return Family.ENCHANTING_TABLE;
		}
		// Lanterns share the TORCH Family with torches.
		if (block instanceof TorchBlock || block instanceof LanternBlock) {
			return Family.TORCH;
		}
		if (block instanceof SpawnerBlock) {
			return Family.SPAWNER;
		}
		if (block instanceof AbstractCauldronBlock) {
			return Family.CAULDRON;
		}
		if (block instanceof TntBlock) {
			return Family.TNT;
		}
		if (block instanceof CampfireBlock) {
			return Family.CAMPFIRE;
		}
		if (block instanceof HopperBlock) {
			return Family.HOPPER;
		}
		if (block instanceof JukeboxBlock) {
			return Family.JUKEBOX;
		}
		if (block instanceof ComposterBlock) {
			return Family.COMPOSTER;
		}
		if (block instanceof LecternBlock) {
			return Family.LECTERN;
		}
		// Only blocks that fail every class test reach this check, which tests the default state
		// from m_49966_; membership in either tag gives WOOL, otherwise null.
		if (block.m_49966_().m_204336_(BlockTags.f_13089_) || block.m_49966_().m_204336_(BlockTags.f_215838_)) {
			return Family.WOOL;
		}
		return null;
	}
}
