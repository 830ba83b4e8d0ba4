/*
 * One enchantment class serves eleven bow effects, with a Kind deciding rarity, the items each
 * effect accepts, which enchantments it excludes and its cost range. BACKSHOT, FISSION and
 * ENDBURST are very rare and the rest are rare, all in the main-hand slot with a maximum level of
 * 3.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraft.world.item.enchantment.Enchantments;

public class AdvancedBowEnchantment extends Enchantment {
	private final Kind kind;

	/**
	 * Adding a constant falls through to the default branch in m_5975_ and to the non-ENDBURST
	 * cost formula.
	 */
	public enum Kind {
		ANCHOR,
		PARTING_SHOT,
		UNDERTOW,
		STASIS,
		DOWNPOUR,
		DEADEYE,
		BACKLASH,
		BACKSHOT,
		RICOCHET,
		FISSION,
		ENDBURST
	}

	public AdvancedBowEnchantment(Kind kind) {
		super(kind == Kind.BACKSHOT || kind == Kind.FISSION || kind == Kind.ENDBURST
				? Rarity.VERY_RARE : Rarity.RARE, EnchantmentCategory.BOW, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
		this.kind = kind;
	}

	@Override
	public boolean m_6081_(ItemStack stack) {
		// Only PARTING_SHOT also accepts melee weapons; every other kind needs a bow-like stack.
		return WeaponCompatibility.isBowLike(stack)
				|| kind == Kind.PARTING_SHOT && WeaponCompatibility.isMeleeWeapon(stack);
	}

	@Override
	protected boolean m_5975_(Enchantment other) {
		// The parent's rule is checked first, so the per-kind lists below can only add exclusions.
		if (!super.m_5975_(other)) return false;
		// Kinds that fall to the default branch add no exclusions of their own, so pairs such as
		// DEADEYE with BACKSHOT are excluded only from BACKSHOT's side.
		return switch (kind) {
			case ANCHOR -> other != ModEnchantments.UNDERTOW.get();
			case UNDERTOW -> other != ModEnchantments.ANCHOR.get();
			case DOWNPOUR -> other != ModEnchantments.VOLLEY.get();
			case STASIS -> other != ModEnchantments.SEEKING.get();
			case BACKSHOT -> other != ModEnchantments.RICOCHET.get()
					&& other != ModEnchantments.ANCHOR.get()
					&& other != ModEnchantments.UNDERTOW.get()
					&& other != ModEnchantments.PARTING_SHOT.get()
					&& other != ModEnchantments.DEADEYE.get()
					&& other != ModEnchantments.BACKLASH.get()
					&& other != ModEnchantments.DOWNPOUR.get()
					&& other != ModEnchantments.FISSION.get()
					&& other != ModEnchantments.GROWTH.get();
			case RICOCHET -> other != ModEnchantments.BACKSHOT.get()
					&& other != ModEnchantments.RECALL.get()
					&& other != ModEnchantments.CRACKLESHOT.get();
			case FISSION -> other != ModEnchantments.SPLINTER.get()
					&& other != ModEnchantments.CRACKLESHOT.get();
			case ENDBURST -> other != ModEnchantments.THUNDEROUS_RETORT.get()
					&& other != ModEnchantments.CRACKLESHOT.get()
					&& other != ModEnchantments.TORCHSHOT.get()
					&& other != ModEnchantments.SPLINTER.get()
					&& other != ModEnchantments.FISSION.get()
					&& other != ModEnchantments.VOLLEY.get()
					&& other != ModEnchantments.DOWNPOUR.get()
					&& other != ModEnchantments.CLOWNFISH.get()
					&& other != ModEnchantments.CODACLYSM.get()
					&& other != ModEnchantments.EVOKERS_WILL.get()
					&& other != ModEnchantments.VEX_SPRAY.get()
					&& other != ModEnchantments.RAILGUN.get()
					&& other != ModEnchantments.CLUCKED_UP.get()
					&& other != ModEnchantments.GATLING.get()
					&& other != Enchantments.f_44959_;
			default -> true;
		};
	}

	@Override
	public int m_6183_(int level) {
		// Level 2 gives 30 + 12 = 42 for ENDBURST and 13 + 11 = 24 for the others.
		return kind == Kind.ENDBURST ? 30 + (level - 1) * 12 : 13 + (level - 1) * 11;
	}

	@Override
	public int m_6175_(int level) {
		// The upper bound sits 17 above, so those level 2 ranges end at 59 and 41.
		return m_6183_(level) + 17;
	}

	@Override
	public int m_6586_() {
		return 3;
	}

	@Override
	public boolean m_6591_() {
		// Only ENDBURST returns true here, and the next two methods return the opposite for it.
		return kind == Kind.ENDBURST;
	}

	@Override
	public boolean m_6592_() {
		return kind != Kind.ENDBURST;
	}

	public boolean m_6594_() {
		return kind != Kind.ENDBURST;
	}
}
