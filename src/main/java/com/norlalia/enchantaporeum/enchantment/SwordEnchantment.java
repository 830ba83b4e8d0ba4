/*
 * Defines one enchantment class whose Kind picks its rarity, level count, cost window and
 * compatibility through switches and predicates on that kind. Item checks go to
 * WeaponCompatibility.isSwordWeapon, both through the SWORD category and directly in m_6081_.
 * SCARLET_IAI and the special-acquisition kinds form one set: true from m_6591_, false from
 * m_6592_ and m_6594_. m_5975_ refuses sword pairs from shared groups or an explicit pair list
 * before asking the parent.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraft.world.item.enchantment.Enchantments;

public final class SwordEnchantment extends Enchantment {
	/**
	 * Neither the switch in rarity nor the one in m_6183_ has a default, so each new constant
	 * needs a case in both or the class fails to compile.
	 */
	public enum Kind {
		RIPOSTE,
		HEMORRHAGE,
		FLURRY,
		DUELIST,
		CROSSCUT,
		DEFLECTION,
		POMMEL_STRIKE,
		BLADEBOUND,
		DISARMING_EDGE,
		AFTERIMAGE,
		MIRAGE,
		RAZOR_WALTZ,
		PHANTASMAL_RETINUE,
		WINDSCAR,
		COUNTERSTEP,
		EARTHSPLITTER,
		BLACK_METEOR,
		JUDGEMENT,
		SURROUNDED,
		SCARLET_IAI,
		SWORD_FISH,
		APOTHIC_BLADE,
		WITHERWROUGHT,
		BASTIONS_CLAIM,
		BLACKSMITHS_PRIDE,
		HUSHED_STEEL,
		EYESUNDER,
		GUARDING,
		BLADE_WAVE,
		VENGEANCE,
		LONGBLADE,
		OPENING_CUT,
		REPRIEVE,
		PURSUIT,
		BLADEGARDEN,
		SECOND_SELF,
		GROUNDSKEEPER,
		SPELLTHIEF,
		BLOOD_PRICE,
		OATHKEEPER
	}

	/**
	 * Tests each item by wrapping it in a new ItemStack and passing it to the same check m_6081_
	 * uses.
	 */
	private static final EnchantmentCategory SWORD = EnchantmentCategory.create(
			"ENCHANTAPOREUM_SWORD",
			item -> WeaponCompatibility.isSwordWeapon(new ItemStack(item))
	);

	private final Kind kind;

	public SwordEnchantment(Kind kind) {
		super(rarity(kind), SWORD, new EquipmentSlot[] {EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND});
		this.kind = kind;
	}

	private static Rarity rarity(Kind kind) {
		return switch (kind) {
			case DISARMING_EDGE, SCARLET_IAI, SWORD_FISH, APOTHIC_BLADE, WITHERWROUGHT, BASTIONS_CLAIM,
					BLACKSMITHS_PRIDE, HUSHED_STEEL, EYESUNDER, SPELLTHIEF -> Rarity.VERY_RARE;
			case RIPOSTE, HEMORRHAGE, DEFLECTION, POMMEL_STRIKE, BLADEBOUND, MIRAGE, RAZOR_WALTZ,
					PHANTASMAL_RETINUE, WINDSCAR, COUNTERSTEP, EARTHSPLITTER, BLACK_METEOR, JUDGEMENT,
					BLADEGARDEN, SECOND_SELF, BLOOD_PRICE, OATHKEEPER -> Rarity.RARE;
			case FLURRY, DUELIST, CROSSCUT, AFTERIMAGE, SURROUNDED, GUARDING, BLADE_WAVE, VENGEANCE,
					LONGBLADE, OPENING_CUT, REPRIEVE, PURSUIT, GROUNDSKEEPER -> Rarity.UNCOMMON;
		};
	}

	@Override
	public boolean m_6081_(ItemStack stack) {
		return WeaponCompatibility.isSwordWeapon(stack);
	}

	@Override
	public int m_6586_() {
		// These three kinds have one level, matching their level-independent minimum costs in
		// m_6183_.
		return this.kind == Kind.SCARLET_IAI || this.kind == Kind.HUSHED_STEEL || this.kind == Kind.OATHKEEPER ? 1 : 3;
	}

	@Override
	public int m_6183_(int level) {
		// SCARLET_IAI returns before the switch; its case below only keeps the switch exhaustive.
		// Example: RIPOSTE at level 3 gives 14 + 2 * 11 = 36.
		if (this.kind == Kind.SCARLET_IAI) {
			return 80;
		}
		return switch (this.kind) {
			case RIPOSTE -> 14 + (level - 1) * 11;
			case FLURRY -> 10 + (level - 1) * 9;
			case DUELIST -> 12 + (level - 1) * 10;
			case CROSSCUT -> 11 + (level - 1) * 9;
			case HEMORRHAGE -> 15 + (level - 1) * 11;
			case DEFLECTION -> 16 + (level - 1) * 11;
			case POMMEL_STRIKE -> 12 + (level - 1) * 10;
			case BLADEBOUND -> 17 + (level - 1) * 11;
			case DISARMING_EDGE -> 20 + (level - 1) * 12;
			case AFTERIMAGE -> 10 + (level - 1) * 9;
			case MIRAGE -> 18 + (level - 1) * 11;
			case RAZOR_WALTZ -> 17 + (level - 1) * 11;
			case PHANTASMAL_RETINUE -> 28 + (level - 1) * 20;
			case WINDSCAR -> 16 + (level - 1) * 10;
			case COUNTERSTEP -> 18 + (level - 1) * 11;
			case EARTHSPLITTER -> 19 + (level - 1) * 11;
			case BLACK_METEOR -> 20 + (level - 1) * 11;
			case JUDGEMENT -> 21 + (level - 1) * 11;
			case SURROUNDED -> 12 + (level - 1) * 9;
			case SCARLET_IAI -> 80;
			case SWORD_FISH -> 24 + (level - 1) * 18;
			case APOTHIC_BLADE -> 28 + (level - 1) * 20;
			case WITHERWROUGHT -> 27 + (level - 1) * 18;
			case BASTIONS_CLAIM -> 25 + (level - 1) * 18;
			case BLACKSMITHS_PRIDE -> 30 + (level - 1) * 20;
			case HUSHED_STEEL -> 34;
			case EYESUNDER -> 28 + (level - 1) * 18;
			case GUARDING -> 9 + (level - 1) * 9;
			case BLADE_WAVE -> 13 + (level - 1) * 9;
			case VENGEANCE -> 11 + (level - 1) * 9;
			case LONGBLADE -> 12 + (level - 1) * 10;
			case OPENING_CUT -> 11 + (level - 1) * 9;
			case REPRIEVE -> 12 + (level - 1) * 9;
			case PURSUIT -> 10 + (level - 1) * 9;
			case BLADEGARDEN -> 18 + (level - 1) * 11;
			case SECOND_SELF -> 20 + (level - 1) * 11;
			case GROUNDSKEEPER -> 12 + (level - 1) * 10;
			case SPELLTHIEF -> 22 + (level - 1) * 14;
			case BLOOD_PRICE -> 18 + (level - 1) * 12;
			case OATHKEEPER -> 24;
		};
	}

	@Override
	public int m_6175_(int level) {
		// SCARLET_IAI keeps a fixed 80 to 100 window.
		if (this.kind == Kind.SCARLET_IAI) {
			return 100;
		}
		int min = this.m_6183_(level);
		// The +22 list is the UNCOMMON rarity list minus GROUNDSKEEPER, which gets 24 like the
		// rest. RIPOSTE at level 3 spans 36 to 60; FLURRY at level 2 spans 19 to 41.
		return min + switch (this.kind) {
			case FLURRY, DUELIST, CROSSCUT, AFTERIMAGE, GUARDING, BLADE_WAVE, VENGEANCE,
					LONGBLADE, OPENING_CUT, REPRIEVE, PURSUIT, SURROUNDED -> 22;
			default -> 24;
		};
	}

	@Override
	public boolean m_6591_() {
		// True for SCARLET_IAI and every special-acquisition kind; m_6592_ and m_6594_ return
		// exactly the opposite.
		return this.kind == Kind.SCARLET_IAI || isSpecialAcquisition(this.kind);
	}

	public boolean m_6594_() {
		return this.kind != Kind.SCARLET_IAI && !isSpecialAcquisition(this.kind);
	}

	@Override
	public boolean m_6592_() {
		return this.kind != Kind.SCARLET_IAI && !isSpecialAcquisition(this.kind);
	}

	@Override
	protected boolean m_5975_(Enchantment other) {
		// Sword pairs are refused before the parent is consulted. Each rule is written both ways
		// round, so the answer doesn't depend on which enchantment asks; none excludes equal
		// kinds, so a shift-right, shift-left or wound kind also refuses another instance of
		// itself.
		if (other instanceof SwordEnchantment sword) {
			if (isShiftRightActive(this.kind) && isShiftRightActive(sword.kind)) return false;
			if (isShiftLeftActive(this.kind) && isShiftLeftActive(sword.kind)) return false;
			// SCARLET_IAI refuses RIPOSTE, FLURRY, CROSSCUT and AFTERIMAGE; CROSSCUT is also
			// caught by the shift-right rule.
			if (this.kind == Kind.SCARLET_IAI && isScarletComponent(sword.kind)) return false;
			if (sword.kind == Kind.SCARLET_IAI && isScarletComponent(this.kind)) return false;
			if (isWound(this.kind) && isWound(sword.kind)) return false;
			// APOTHIC_BLADE refuses both wound kinds, HEMORRHAGE and WITHERWROUGHT.
			if (this.kind == Kind.APOTHIC_BLADE && isWound(sword.kind) || sword.kind == Kind.APOTHIC_BLADE && isWound(this.kind)) return false;
			// Here and below, && binds tighter than ||, so each side of the || is one direction of
			// the same pair.
			if (this.kind == Kind.BLADEBOUND && sword.kind == Kind.BLACKSMITHS_PRIDE || this.kind == Kind.BLACKSMITHS_PRIDE && sword.kind == Kind.BLADEBOUND) return false;
			if (this.kind == Kind.BLADE_WAVE && sword.kind == Kind.WINDSCAR || this.kind == Kind.WINDSCAR && sword.kind == Kind.BLADE_WAVE) return false;
			if (this.kind == Kind.PURSUIT && sword.kind == Kind.AFTERIMAGE || this.kind == Kind.AFTERIMAGE && sword.kind == Kind.PURSUIT) return false;
			if (this.kind == Kind.REPRIEVE && (sword.kind == Kind.FLURRY || sword.kind == Kind.SURROUNDED) || sword.kind == Kind.REPRIEVE && (this.kind == Kind.FLURRY || this.kind == Kind.SURROUNDED)) return false;
			if (this.kind == Kind.SECOND_SELF && sword.kind == Kind.PHANTASMAL_RETINUE || this.kind == Kind.PHANTASMAL_RETINUE && sword.kind == Kind.SECOND_SELF) return false;
			if (this.kind == Kind.BLADEGARDEN && sword.kind == Kind.PHANTASMAL_RETINUE || this.kind == Kind.PHANTASMAL_RETINUE && sword.kind == Kind.BLADEGARDEN) return false;
			if (this.kind == Kind.SPELLTHIEF && sword.kind == Kind.APOTHIC_BLADE || this.kind == Kind.APOTHIC_BLADE && sword.kind == Kind.SPELLTHIEF) return false;
		}
		// Checked only from OATHKEEPER's side, after the sword rules and before the parent.
		if (this.kind == Kind.OATHKEEPER && other == Enchantments.f_44963_) return false;
		return super.m_5975_(other);
	}

	/**
	 * isShiftRightActive, isShiftLeftActive and isWound each name a group whose members refuse one
	 * another in m_5975_; isScarletComponent only matters against SCARLET_IAI.
	 */
	private static boolean isShiftRightActive(Kind kind) {
		return kind == Kind.CROSSCUT || kind == Kind.MIRAGE || kind == Kind.RAZOR_WALTZ || kind == Kind.SCARLET_IAI || kind == Kind.BLADEGARDEN;
	}

	private static boolean isShiftLeftActive(Kind kind) {
		return kind == Kind.EARTHSPLITTER || kind == Kind.JUDGEMENT || kind == Kind.SECOND_SELF;
	}

	private static boolean isScarletComponent(Kind kind) {
		return kind == Kind.RIPOSTE || kind == Kind.FLURRY || kind == Kind.CROSSCUT || kind == Kind.AFTERIMAGE;
	}

	private static boolean isWound(Kind kind) {
		return kind == Kind.HEMORRHAGE || kind == Kind.WITHERWROUGHT;
	}

	/**
	 * Kinds reported by m_6591_ alongside SCARLET_IAI; most keep level-based costs in m_6183_,
	 * while HUSHED_STEEL has a flat 34.
	 */
	private static boolean isSpecialAcquisition(Kind kind) {
		return kind == Kind.SWORD_FISH || kind == Kind.APOTHIC_BLADE || kind == Kind.WITHERWROUGHT
				|| kind == Kind.BASTIONS_CLAIM || kind == Kind.BLACKSMITHS_PRIDE
				|| kind == Kind.HUSHED_STEEL || kind == Kind.EYESUNDER;
	}
}
