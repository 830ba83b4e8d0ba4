/*
 * Enchantments for small utility items such as buckets, shears, compasses, clocks, horns, brushes,
 * flint and spyglasses, each Kind tied to a Family that picks its category and which items accept
 * it. Rarity, cost and where a kind can appear come from three kind sets: the m_6591_ list,
 * isArcaneOnly and isSecret. A kind in any of them costs 1000 and is kept off the enchanting table
 * and out of m_6592_. m_6081_ first matches the family item and then narrows three compass kinds
 * to one compass item each. m_5975_ only limits pairs from the same family.
 */
package com.norlalia.enchantaporeum.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public final class LesserToolEnchantment extends Enchantment {
	public static enum Family {
		BUCKET,
		SHEARS,
		COMPASS,
		CLOCK,
		HORN,
		BRUSH,
		FLINT,
		SPYGLASS
	}

	public static enum Kind {
		EXTRA_SCOOP(Family.BUCKET),
		WIDE_MOUTH(Family.BUCKET),
		PRESSURE_VESSEL(Family.BUCKET),
		MILKING_IT(Family.BUCKET),
		BAILOUT(Family.BUCKET),
		LIVEWELL(Family.BUCKET),
		CLEAN_CUT(Family.SHEARS),
		TOPIARY(Family.SHEARS),
		MOULT(Family.SHEARS),
		GOLDEN_FLEECE(Family.SHEARS),
		SHEAR_PANIC(Family.SHEARS),
		SNIP_SNIP(Family.SHEARS),
		BEARING(Family.COMPASS),
		TRAIL(Family.COMPASS),
		LOST_AND_FOUND(Family.COMPASS),
		WAYWARD(Family.COMPASS),
		TRUE_NORTH(Family.COMPASS),
		ALARM(Family.CLOCK),
		BEDTIME(Family.CLOCK),
		MOONPHASE(Family.CLOCK),
		TIME_FLIES(Family.CLOCK),
		ELEVENTH_HOUR(Family.CLOCK),
		REVERBERATION(Family.HORN),
		WARCRY(Family.HORN),
		MOUNT_CALL(Family.HORN),
		DEEP_CALL(Family.HORN),
		DREAD_REQUIEM(Family.HORN),
		GJALLAR(Family.HORN),
		GENTLE_HAND(Family.BRUSH),
		RESTORATION(Family.BRUSH),
		FINE_TOOTH(Family.BRUSH),
		BRUSH_OFF(Family.BRUSH),
		EGGSPERT(Family.BRUSH),
		FIREBOLT(Family.FLINT),
		KINDLING(Family.FLINT),
		SOULKINDLE(Family.FLINT),
		FIRESTARTER(Family.FLINT),
		BLAZEWATCH(Family.FLINT),
		FIRST_FLAME(Family.FLINT),
		MAGNIFICATION(Family.SPYGLASS),
		RANGEFINDER(Family.SPYGLASS),
		APPRAISAL(Family.SPYGLASS),
		SPOTTER(Family.SPYGLASS),
		STARSTRUCK(Family.SPYGLASS),
		TARGET_ACQUISITION(Family.SPYGLASS),
		X_MARKS_THE_SPOT(Family.SPYGLASS),
		ZOOMIES(Family.SPYGLASS);

		private final Family family;

		Kind(Family family) {
			this.family = family;
		}

		public Family family() {
			return this.family;
		}
	}

	/**
	 * Each category predicate repeats the matching branch of matchesFamily, so changing a family's
	 * item list means changing both places.
	 */
	private static final EnchantmentCategory BUCKETS = EnchantmentCategory.create("ENCHANTAPOREUM_BUCKETS", LesserToolEnchantment::isBucketItem);
	private static final EnchantmentCategory SHEARS = EnchantmentCategory.create("ENCHANTAPOREUM_SHEARS", item -> item == Items.f_42574_);
	/**
	 * Two different items count as compasses here, which lets the kinds narrowed in m_6081_ pick
	 * between them.
	 */
	private static final EnchantmentCategory COMPASSES = EnchantmentCategory.create("ENCHANTAPOREUM_COMPASSES", item -> item == Items.f_42522_ || item == Items.f_220211_);
	private static final EnchantmentCategory CLOCKS = EnchantmentCategory.create("ENCHANTAPOREUM_CLOCKS", item -> item == Items.f_42524_);
	private static final EnchantmentCategory HORNS = EnchantmentCategory.create("ENCHANTAPOREUM_HORNS", item -> item == Items.f_220219_);
	private static final EnchantmentCategory BRUSHES = EnchantmentCategory.create("ENCHANTAPOREUM_BRUSHES", item -> item == Items.f_271356_);
	private static final EnchantmentCategory FLINT = EnchantmentCategory.create("ENCHANTAPOREUM_FLINT", item -> item == Items.f_42409_);
	private static final EnchantmentCategory SPYGLASSES = EnchantmentCategory.create("ENCHANTAPOREUM_SPYGLASSES", item -> item == Items.f_151059_);

	private final Kind kind;

	public LesserToolEnchantment(Kind kind) {
		// Both hands are listed, so the enchantment counts in whichever hand holds the item.
		super(rarity(kind), category(kind.family()), new EquipmentSlot[] { EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND });
		this.kind = kind;
	}

	public Kind kind() {
		return this.kind;
	}

	public Family family() {
		return this.kind.family();
	}

	@Override
	public int m_6586_() {
		// The listed kinds have three levels; every other kind, such as PRESSURE_VESSEL or
		// GJALLAR, has one.
		return switch (this.kind) {
			case EXTRA_SCOOP, WIDE_MOUTH, MILKING_IT, BAILOUT, LIVEWELL,
				CLEAN_CUT, TOPIARY, MOULT, BEARING, TRAIL, WAYWARD, ALARM, MOONPHASE,
				REVERBERATION, WARCRY, GENTLE_HAND, RESTORATION, FINE_TOOTH, BRUSH_OFF, EGGSPERT,
				FIREBOLT, KINDLING, FIRESTARTER, MAGNIFICATION, RANGEFINDER, APPRAISAL, SPOTTER,
				X_MARKS_THE_SPOT, ZOOMIES -> 3;
			default -> 1;
		};
	}

	@Override
	public int m_6183_(int level) {
		// Secret, arcane-only and m_6591_ kinds all get cost 1000 at every level.
		if (isSecret(this.kind) || this.m_6591_() || isArcaneOnly(this.kind)) return 1000;
		// Level 1 gives 8 and level 2 gives 22, but level 3 and above jump straight to 100 instead
		// of following the formula's 36.
		return level >= 3 ? 100 : 8 + (level - 1) * 14;
	}

	@Override
	public int m_6175_(int level) {
		// A window 22 above m_6183_: level 2 spans 22 to 44, level 3 spans 100 to 122.
		return this.m_6183_(level) + 22;
	}

	@Override
	public boolean m_6081_(ItemStack stack) {
		// matchesFamily rejects empty stacks and stacks from other families before the
		// kind-specific narrowing below.
		if (!matchesFamily(stack, this.family())) return false;
		// LOST_AND_FOUND takes only the second compass item, while WAYWARD and TRUE_NORTH take
		// only the first; other compass kinds accept both.
		if (this.kind == Kind.LOST_AND_FOUND) return stack.m_150930_(Items.f_220211_);
		if (this.kind == Kind.WAYWARD || this.kind == Kind.TRUE_NORTH) return stack.m_150930_(Items.f_42522_);
		return true;
	}

	@Override
	public boolean canApplyAtEnchantingTable(ItemStack stack) {
		// Excludes the same three kind sets as m_6592_, and every kind in them also costs 1000 in
		// m_6183_.
		return this.m_6081_(stack) && !this.m_6591_() && !isArcaneOnly(this.kind) && !isSecret(this.kind);
	}

	@Override
	public boolean m_6591_() {
		// This list matches the first VERY_RARE branch in rarity, so editing one without the other
		// leaves rarity and availability out of step.
		return switch (this.kind) {
			case FINE_TOOTH, EGGSPERT, X_MARKS_THE_SPOT, GOLDEN_FLEECE, LOST_AND_FOUND,
				MOUNT_CALL, DEEP_CALL, DREAD_REQUIEM, BLAZEWATCH, TARGET_ACQUISITION -> true;
			default -> false;
		};
	}

	@Override
	public boolean m_6592_() {
		return !this.m_6591_() && !isArcaneOnly(this.kind) && !isSecret(this.kind);
	}

	public boolean m_6594_() {
		return false;
	}

	@Override
	protected boolean m_5975_(Enchantment other) {
		// The superclass check runs first, so its rules stay in force before the family-specific
		// pairs are looked at.
		if (!super.m_5975_(other)) return false;
		// Enchantments from other classes or other families are never limited here.
		if (!(other instanceof LesserToolEnchantment lesser) || lesser.family() != this.family()) return true;
		// Same-kind pairs reach true here, so only the superclass check above can reject them.
		if (this.kind == lesser.kind) return true;
		// The switch covers all eight families without a default. COMPASS and CLOCK each forbid
		// one pair, HORN allows at most one of the five techniques, and FLINT forbids FIRST_FLAME
		// next to any other flint kind, e.g. FIRST_FLAME with KINDLING is rejected.
		return switch (this.family()) {
			case BUCKET -> true;
			case COMPASS -> !pair(this.kind, lesser.kind, Kind.WAYWARD, Kind.TRUE_NORTH);
			case CLOCK -> !pair(this.kind, lesser.kind, Kind.TIME_FLIES, Kind.ELEVENTH_HOUR);
			case HORN -> !(hornTechnique(this.kind) && hornTechnique(lesser.kind));
			case FLINT -> this.kind != Kind.FIRST_FLAME && lesser.kind != Kind.FIRST_FLAME;
			case SHEARS, BRUSH, SPYGLASS -> true;
		};
	}

	private static boolean hornTechnique(Kind kind) {
		return kind == Kind.WARCRY
			|| kind == Kind.MOUNT_CALL
			|| kind == Kind.DEEP_CALL
			|| kind == Kind.DREAD_REQUIEM
			|| kind == Kind.GJALLAR;
	}

	/**
	 * Order-insensitive: true when (a, b) is (x, y) or (y, x), so the check gives the same answer
	 * from either enchantment.
	 */
	private static boolean pair(Kind a, Kind b, Kind x, Kind y) {
		return (a == x && b == y) || (a == y && b == x);
	}

	private static boolean isArcaneOnly(Kind kind) {
		return kind == Kind.PRESSURE_VESSEL || kind == Kind.TIME_FLIES
			|| kind == Kind.ELEVENTH_HOUR || kind == Kind.STARSTRUCK;
	}

	private static boolean isSecret(Kind kind) {
		return kind == Kind.GJALLAR || kind == Kind.FIRST_FLAME;
	}

	/**
	 * Secret and arcane-only kinds are checked before the switch and are always VERY_RARE;
	 * otherwise SOULKINDLE falls in the RARE list and KINDLING defaults to UNCOMMON.
	 */
	private static Rarity rarity(Kind kind) {
		if (isSecret(kind)) return Rarity.VERY_RARE;
		if (isArcaneOnly(kind)) return Rarity.VERY_RARE;
		return switch (kind) {
			case FINE_TOOTH, EGGSPERT, X_MARKS_THE_SPOT, GOLDEN_FLEECE, LOST_AND_FOUND,
				MOUNT_CALL, DEEP_CALL, DREAD_REQUIEM, BLAZEWATCH, TARGET_ACQUISITION -> Rarity.VERY_RARE;
			case BAILOUT, TOPIARY, WAYWARD, MOONPHASE, REVERBERATION, WARCRY, RESTORATION, FIREBOLT,
				MAGNIFICATION, APPRAISAL, SPOTTER, ZOOMIES, SNIP_SNIP, SOULKINDLE -> Rarity.RARE;
			default -> Rarity.UNCOMMON;
		};
	}

	private static EnchantmentCategory category(Family family) {
		return switch (family) {
			case BUCKET -> BUCKETS;
			case SHEARS -> SHEARS;
			case COMPASS -> COMPASSES;
			case CLOCK -> CLOCKS;
			case HORN -> HORNS;
			case BRUSH -> BRUSHES;
			case FLINT -> FLINT;
			case SPYGLASS -> SPYGLASSES;
		};
	}

	private static boolean matchesFamily(ItemStack stack, Family family) {
		// An empty stack matches no family.
		if (stack.m_41619_()) return false;
		Item item = stack.m_41720_();
		return switch (family) {
			case BUCKET -> isBucketItem(item);
			case SHEARS -> item == Items.f_42574_;
			case COMPASS -> item == Items.f_42522_ || item == Items.f_220211_;
			case CLOCK -> item == Items.f_42524_;
			case HORN -> item == Items.f_220219_;
			case BRUSH -> item == Items.f_271356_;
			case FLINT -> item == Items.f_42409_;
			case SPYGLASS -> item == Items.f_151059_;
		};
	}

	/**
	 * The same five items back both the BUCKETS category and the BUCKET branch of matchesFamily.
	 */
	private static boolean isBucketItem(Item item) {
		return item == Items.f_42446_ || item == Items.f_42447_ || item == Items.f_42448_
			|| item == Items.f_42455_ || item == Items.f_151055_;
	}
}
