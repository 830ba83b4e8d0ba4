/*
 * Defines a family of armor enchantments that go only on leather armor, each variant taking its
 * slot, rarity, level count and base cost from the Kind constant passed to the constructor. The
 * constructor turns that slot into an armor category and limits the enchantment to that one slot.
 * m_6081_ needs an ArmorItem for the same slot that also passes isLeatherArmor, and the
 * enchanting-table check reuses it. m_5975_ adds three exclusions for specific variants before
 * deferring to the superclass.
 */
package com.norlalia.enchantaporeum.enchantment;

import com.norlalia.enchantaporeum.registry.ArmorUtilityEnchantments;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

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

public final class LeatherArmorEnchantment extends Enchantment {
	public static final String LEATHER_ORIGIN = "EnchantaporeumLeatherOrigin";
	/**
	 * Item tag that lets items count as leather even when their armor material is not leather;
	 * isLeatherArmor checks it before the material.
	 */
	public static final TagKey<Item> LEATHER_ARMOR = TagKey.m_203882_(Registries.f_256913_,
		ResourceLocation.fromNamespaceAndPath("enchantaporeum", "enchantable/leather_armor"));

	/**
	 * Each constant fixes slot, rarity, level count and base cost; for example STONECAP is a head
	 * enchantment with one level and base cost 12.
	 */
	public static enum Kind {
		WORKWORN(EquipmentSlot.CHEST, Rarity.UNCOMMON, 3, 8),
		DEEP_RATIONS(EquipmentSlot.CHEST, Rarity.UNCOMMON, 3, 10),
		WORK_RHYTHM(EquipmentSlot.LEGS, Rarity.RARE, 3, 16),
		STONECAP(EquipmentSlot.HEAD, Rarity.UNCOMMON, 1, 12),
		SCREEBURST(EquipmentSlot.FEET, Rarity.RARE, 3, 18),
		LAMPLIGHTER(EquipmentSlot.HEAD, Rarity.RARE, 3, 18),
		ASSAYER(EquipmentSlot.CHEST, Rarity.VERY_RARE, 3, 24),
		TREADING(EquipmentSlot.FEET, Rarity.UNCOMMON, 3, 10),
		WADER(EquipmentSlot.FEET, Rarity.UNCOMMON, 3, 12),
		CALLOUSED(EquipmentSlot.CHEST, Rarity.UNCOMMON, 3, 10),
		SURE_GRIP(EquipmentSlot.LEGS, Rarity.UNCOMMON, 3, 12),
		POCKETSMITH(EquipmentSlot.LEGS, Rarity.RARE, 3, 18),
		EXTRICPICKER(EquipmentSlot.LEGS, Rarity.RARE, 3, 20),
		CREELKEEPER(EquipmentSlot.HEAD, Rarity.RARE, 3, 18),
		LINESENSE(EquipmentSlot.HEAD, Rarity.RARE, 3, 18),
		LINEKEEPER(EquipmentSlot.CHEST, Rarity.UNCOMMON, 3, 14),
		CREELBOUND(EquipmentSlot.LEGS, Rarity.RARE, 3, 18),
		HOOKPROOF(EquipmentSlot.CHEST, Rarity.RARE, 2, 16),
		CATCH_AND_RELEASE(EquipmentSlot.CHEST, Rarity.RARE, 3, 20),
		LEATHERBOUND(EquipmentSlot.CHEST, Rarity.RARE, 3, 18),
		BEEKEEPER(EquipmentSlot.HEAD, Rarity.RARE, 3, 18),
		BUMPER_CROP(EquipmentSlot.CHEST, Rarity.RARE, 3, 18),
		FIELD_SWEEP(EquipmentSlot.LEGS, Rarity.RARE, 3, 20),
		RESEEDER(EquipmentSlot.LEGS, Rarity.UNCOMMON, 1, 14),
		CROPSTRIDER(EquipmentSlot.FEET, Rarity.UNCOMMON, 3, 10),
		BRIARPROOF(EquipmentSlot.FEET, Rarity.UNCOMMON, 1, 12),
		BRUSHWALKER(EquipmentSlot.HEAD, Rarity.RARE, 1, 18),
		RANCHERS_YIELD(EquipmentSlot.CHEST, Rarity.RARE, 3, 20),
		HUSBANDRY(EquipmentSlot.CHEST, Rarity.RARE, 3, 18),
		SOFTSTEP(EquipmentSlot.LEGS, Rarity.RARE, 1, 20),
		WARM_LINING(EquipmentSlot.CHEST, Rarity.UNCOMMON, 3, 12),
		/**
		 * Base cost 1000 places this kind far above every other one, and it is the only kind for
		 * which m_6591_ returns true.
		 */
		LONG_HAUL(EquipmentSlot.CHEST, Rarity.VERY_RARE, 1, 1000);

		final EquipmentSlot slot;
		final Rarity rarity;
		final int levels;
		final int cost;

		Kind(EquipmentSlot slot, Rarity rarity, int levels, int cost) {
			this.slot = slot;
			this.rarity = rarity;
			this.levels = levels;
			this.cost = cost;
		}
	}

	private final Kind kind;

	public LeatherArmorEnchantment(Kind kind) {
		// The kind's slot feeds both the category and the one-element slot array, so the
		// enchantment applies in exactly that slot.
		super(kind.rarity, category(kind.slot), new EquipmentSlot[] { kind.slot });
		this.kind = kind;
	}

	public Kind kind() {
		return this.kind;
	}

	public EquipmentSlot slot() {
		return this.kind.slot;
	}

	/**
	 * Returns true for every kind except ASSAYER, SCREEBURST, LEATHERBOUND and LONG_HAUL.
	 */
	public boolean canCrossTailor() {
		return this.kind != Kind.ASSAYER
			&& this.kind != Kind.SCREEBURST
			&& this.kind != Kind.LEATHERBOUND
			&& this.kind != Kind.LONG_HAUL;
	}

	@Override
	public int m_6586_() {
		return this.kind.levels;
	}

	@Override
	public int m_6183_(int level) {
		// Adds 10 for each level above the first, and Math.max keeps level 0 or below at the base
		// cost: WORKWORN at level 3 gives 8 + 2 * 10 = 28.
		return this.kind.cost + Math.max(0, level - 1) * 10;
	}

	@Override
	public int m_6175_(int level) {
		// Always 18 above m_6183_, so WORKWORN level 3 spans 28 to 46.
		return this.m_6183_(level) + 18;
	}

	@Override
	public boolean m_6591_() {
		return this.kind == Kind.LONG_HAUL;
	}

	@Override
	public boolean m_6592_() {
		return false;
	}

	public boolean m_6594_() {
		return false;
	}

	@Override
	public boolean m_6081_(ItemStack stack) {
		// Both checks matter: the slot test keeps a chest kind off a leather helmet, and
		// isLeatherArmor keeps it off an iron chestplate.
		return stack.m_41720_() instanceof ArmorItem armor
			&& armor.m_40402_() == this.kind.slot
			&& isLeatherArmor(stack);
	}

	@Override
	public boolean canApplyAtEnchantingTable(ItemStack stack) {
		return this.m_6081_(stack);
	}

	@Override
	protected boolean m_5975_(Enchantment other) {
		// Each of these exclusions depends on this enchantment's kind, so it only applies in this
		// direction; the other enchantment's own m_5975_ decides the reverse order.
		if (this.kind == Kind.LAMPLIGHTER && other == ArmorUtilityEnchantments.HEADLAMP) return false;
		if (this.kind == Kind.LEATHERBOUND && other instanceof MaterialBoundEnchantment) return false;
		if (this.kind == Kind.BEEKEEPER && other == ModEnchantments.CURSE_OF_BEES.get()) return false;
		return super.m_5975_(other);
	}

	private static EnchantmentCategory category(EquipmentSlot slot) {
		return switch (slot) {
			case HEAD -> EnchantmentCategory.ARMOR_HEAD;
			case CHEST -> EnchantmentCategory.ARMOR_CHEST;
			case LEGS -> EnchantmentCategory.ARMOR_LEGS;
			case FEET -> EnchantmentCategory.ARMOR_FEET;
			// None of the Kind constants reaches this branch, because all of them use HEAD, CHEST,
			// LEGS or FEET.
			default -> EnchantmentCategory.ARMOR;
		};
	}

	public static boolean isLeatherArmor(ItemStack stack) {
		// The tag is tested first, so a tagged item passes even if it is not an ArmorItem; m_6081_
		// still rejects it then, because it needs an ArmorItem.
		return stack.m_204117_(LEATHER_ARMOR)
			|| stack.m_41720_() instanceof ArmorItem armor && armor.m_40401_() == ArmorMaterials.LEATHER;
	}
}
