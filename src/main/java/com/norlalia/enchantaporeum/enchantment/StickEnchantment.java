/*
 * Defines one enchantment class whose Kind picks its rarity, level count, costs, compatibility and
 * name through switches and predicates on that kind. Only Items.f_42398_ qualifies, through both
 * STICK_CATEGORY and isStick. FETCH, GLOWSTICK and the arcane-only kinds are kept off the
 * enchanting table, cost a flat 100 and answer false from m_6592_ and m_6594_. The STICK kind has
 * sixteen ranks, each named by its own translation key and style, with rank 16 drawn as a
 * per-character gradient.
 */
package com.norlalia.enchantaporeum.enchantment;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraft.world.item.enchantment.Enchantments;

public final class StickEnchantment extends Enchantment {
	/**
	 * The switch in rarity has no default, so every constant needs a case there or the class fails
	 * to compile; the other switches fall back to defaults.
	 */
	public enum Kind {
		BIG_STICK,
		STICKY,
		SLAPSTICK,
		MAGIC_STICK,
		CHOPSTICKS,
		WALKING_STICK,
		DRUMSTICK,
		VAULT,
		SHEPHERD,
		POINTY,
		FETCH,
		GLOWSTICK,
		STICK,
		SPLINTERLASH,
		STICK_OF_LIES,
		STICKUP,
		FIRM_STICK,
		FRICTION_FIRE,
		SPLINT,
		POINT_AND_LAUGH,
		POKE,
		SURVEYOR,
		STATISTICS,
		WAYFINDER,
		POINTER,
		MEAN,
		PICK_UP
	}

	/**
	 * Accepts exactly one item, the same one isStick tests for.
	 */
	private static final EnchantmentCategory STICK_CATEGORY = EnchantmentCategory.create(
			"ENCHANTAPOREUM_STICK",
			item -> item == Items.f_42398_
	);

	private final Kind kind;

	public StickEnchantment(Kind kind) {
		super(rarity(kind), STICK_CATEGORY, new EquipmentSlot[] {EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND});
		this.kind = kind;
	}

	public Kind kind() {
		return this.kind;
	}

	public static boolean isStick(ItemStack stack) {
		return !stack.m_41619_() && stack.m_150930_(Items.f_42398_);
	}

	private static Rarity rarity(Kind kind) {
		return switch (kind) {
			case BIG_STICK, VAULT, POINTY, SPLINT, SURVEYOR, WAYFINDER, STICKUP, FIRM_STICK, PICK_UP -> Rarity.RARE;
			case STICKY, SLAPSTICK, CHOPSTICKS, WALKING_STICK, DRUMSTICK, SHEPHERD, SPLINTERLASH, FRICTION_FIRE,
					POINT_AND_LAUGH, POKE, STATISTICS, POINTER, MEAN -> Rarity.UNCOMMON;
			case MAGIC_STICK, FETCH, GLOWSTICK, STICK, STICK_OF_LIES -> Rarity.VERY_RARE;
		};
	}

	@Override
	public boolean m_6081_(ItemStack stack) {
		return isStick(stack);
	}

	@Override
	public boolean canApplyAtEnchantingTable(ItemStack stack) {
		if (!m_6081_(stack)) {
			return false;
		}
		// FETCH, GLOWSTICK and the arcane-only kinds pass the item test but are still refused
		// here.
		return !this.m_6591_() && !isArcaneOnly(this.kind);
	}

	@Override
	public int m_6586_() {
		return switch (this.kind) {
			case STICK -> 16;
			case BIG_STICK, POINTY -> 5;
			case STICKY, SLAPSTICK, CHOPSTICKS, WALKING_STICK, SHEPHERD, SPLINTERLASH, FRICTION_FIRE, POKE, STATISTICS,
					POINTER, VAULT, SPLINT, SURVEYOR, WAYFINDER, STICKUP, MAGIC_STICK -> 3;
			default -> 1;
		};
	}

	@Override
	public int m_6183_(int level) {
		// STICK is handled first, ahead of the flat-100 rules: level 1 starts at 28 and every
		// higher level at 1000.
		if (this.kind == Kind.STICK) {
			return level <= 1 ? 28 : 1000;
		}
		if (this.m_6591_() || isArcaneOnly(this.kind)) {
			return 100;
		}
		// Levels of 3 or more, reachable only by kinds with a maximum of 3 or 5, cost a flat 100.
		if (level >= 3) {
			return 100;
		}
		int base = switch (this.kind) {
			case STICKY, SLAPSTICK, CHOPSTICKS, WALKING_STICK, DRUMSTICK, SHEPHERD, SPLINTERLASH, FRICTION_FIRE,
					POINT_AND_LAUGH, POKE, STATISTICS, POINTER, MEAN -> 8;
			case BIG_STICK, VAULT, POINTY, SPLINT, SURVEYOR, WAYFINDER, STICKUP, FIRM_STICK -> 14;
			// After the earlier returns only PICK_UP reaches the default. Example: BIG_STICK at
			// level 2 gives 14 + 12 = 26, and m_6175_ adds 22 for a window of 26 to 48.
			default -> 18;
		};
		return base + (level - 1) * 12;
	}

	@Override
	public int m_6175_(int level) {
		return m_6183_(level) + 22;
	}

	@Override
	public boolean m_6591_() {
		return this.kind == Kind.FETCH || this.kind == Kind.GLOWSTICK;
	}

	@Override
	public boolean m_6592_() {
		return !this.m_6591_() && !isArcaneOnly(this.kind);
	}

	/**
	 * Same answer as m_6592_ except that STICK also returns false.
	 */
	public boolean m_6594_() {
		if (this.kind == Kind.STICK) {
			return false;
		}
		return !this.m_6591_() && !isArcaneOnly(this.kind);
	}

	@Override
	protected boolean m_5975_(Enchantment other) {
		if (!super.m_5975_(other)) {
			return false;
		}
		if (this.kind == Kind.SLAPSTICK && other == Enchantments.f_44980_) {
			return false;
		}
		if (other instanceof StickEnchantment stick) {
			return !incompatible(this.kind, stick.kind);
		}
		return true;
	}

	/**
	 * Symmetric in its arguments and false for equal kinds. PICK_UP sits in all three use groups,
	 * so it clashes with every air, block and entity kind; FETCH and VAULT clash through airUse.
	 */
	private static boolean incompatible(Kind first, Kind second) {
		if (first == second) {
			return false;
		}
		if (airUse(first) && airUse(second)) return true;
		if (blockUse(first) && blockUse(second)) return true;
		if (entityUse(first) && entityUse(second)) return true;
		return pair(first, second, Kind.BIG_STICK, Kind.CHOPSTICKS);
	}

	private static boolean airUse(Kind kind) {
		return switch (kind) {
			case MAGIC_STICK, FETCH, VAULT, STATISTICS, WAYFINDER, PICK_UP -> true;
			default -> false;
		};
	}

	private static boolean blockUse(Kind kind) {
		return kind == Kind.FRICTION_FIRE || kind == Kind.SURVEYOR || kind == Kind.PICK_UP;
	}

	private static boolean entityUse(Kind kind) {
		return kind == Kind.STICKUP || kind == Kind.FIRM_STICK || kind == Kind.POINTER || kind == Kind.PICK_UP;
	}

	private static boolean pair(Kind first, Kind second, Kind left, Kind right) {
		return (first == left && second == right) || (first == right && second == left);
	}

	@Override
	public Component m_44700_(int level) {
		if (this.kind == Kind.STICK) {
			// Clamped to 1..16: level 0 uses rank 1's key and level 20 gets the rank 16 gradient.
			int rank = Math.max(1, Math.min(16, level));
			String key = "enchantment.enchantaporeum.stick.rank." + rank;
			if (rank == 16) {
				return finalStickName(key);
			}
			return Component.m_237115_(key).m_6270_(stickRankStyle(rank));
		}
		if (this.m_6591_()) {
			return super.m_44700_(level).m_6881_().m_6270_(super.m_44700_(level).m_7383_().m_131148_(TextColor.m_131266_(0xE7C66A)));
		}
		return super.m_44700_(level);
	}

	/**
	 * Clamps the same way as m_44700_ to keep colors[safe - 1] in bounds; the extra style calls
	 * start at ranks 6, 8 and 12 and stay on for every rank above.
	 */
	public static Style stickRankStyle(int rank) {
		int safe = Math.max(1, Math.min(16, rank));
		int[] colors = {
				0x777777, 0x8D8D8D, 0xA5A5A5, 0x78A99F, 0x5DB8A9, 0x46C9BB, 0x3BD9D0,
				0x42E8FF, 0x69C8FF, 0x8B9DFF, 0xAD80FF, 0xCF70FF, 0xED68D4,
				0xFF70A8, 0xFF8A62, 0xFFD166
		};
		Style style = Style.f_131099_.m_131148_(TextColor.m_131266_(colors[safe - 1]));
		if (safe >= 6) {
			style = style.m_131136_(true);
		}
		if (safe >= 8) {
			style = style.m_131150_(ResourceLocation.fromNamespaceAndPath("minecraft", "uniform"));
		}
		if (safe >= 12) {
			style = style.m_131155_(true);
		}
		return style;
	}

	// Renders the top rank name with a per-character colour gradient across the stops.
	private static Component finalStickName(String translationKey) {
		String text = Component.m_237115_(translationKey).getString();
		int[] stops = {0x42E8FF, 0x8A7CFF, 0xE768FF, 0xFF6C9D, 0xFFD166};
		MutableComponent result = Component.m_237119_();
		// Dividing by length - 1 puts the first character at t = 0 and the last at t = 1; the max
		// avoids dividing by zero for a one-character name.
		int visible = Math.max(1, text.length() - 1);
		for (int i = 0; i < text.length(); i++) {
			double t = (double) i / (double) visible;
			double scaled = t * (stops.length - 1);
			// Clamping segment to 3 lets the last character, scaled 4, use the final pair with
			// local = 1. In a nine-character name, character 4 has scaled 2.0 and takes stops[2]
			// exactly.
			int segment = Math.min(stops.length - 2, (int) Math.floor(scaled));
			double local = scaled - segment;
			int rgb = lerpRgb(stops[segment], stops[segment + 1], local);
			Style style = Style.f_131099_
					.m_131148_(TextColor.m_131266_(rgb))
					.m_131136_(true)
					.m_131155_(true)
					.m_131150_(ResourceLocation.fromNamespaceAndPath("minecraft", "uniform"));
			result.m_7220_(Component.m_237113_(String.valueOf(text.charAt(i))).m_6270_(style));
		}
		return result;
	}

	/**
	 * Interpolates each channel separately and truncates toward zero: from 0x42E8FF to 0x8A7CFF at
	 * t = 0.5, red is 66 + 72 * 0.5 = 102.
	 */
	private static int lerpRgb(int from, int to, double t) {
		int r = (int) ((from >> 16 & 0xFF) + ((to >> 16 & 0xFF) - (from >> 16 & 0xFF)) * t);
		int g = (int) ((from >> 8 & 0xFF) + ((to >> 8 & 0xFF) - (from >> 8 & 0xFF)) * t);
		int b = (int) ((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * t);
		return r << 16 | g << 8 | b;
	}

	/**
	 * Besides the table and m_6592_/m_6594_ checks, these kinds bypass the level-based costs:
	 * m_6183_ returns 100 for them at every level.
	 */
	private static boolean isArcaneOnly(Kind kind) {
		return kind == Kind.MAGIC_STICK || kind == Kind.STICK_OF_LIES || kind == Kind.MEAN;
	}
}
