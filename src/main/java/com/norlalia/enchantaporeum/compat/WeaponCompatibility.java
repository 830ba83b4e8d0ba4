/*
 * Sorts item stacks into weapon groups by combining vanilla and Forge class or tool-action checks
 * with the mod's own item tags, so items outside those classes can join a group through a tag.
 * Every predicate returns false first when m_41619_ is true for the stack.
 */
package com.norlalia.enchantaporeum.compat;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraftforge.common.Tags;
import net.minecraftforge.common.ToolActions;

public final class WeaponCompatibility {
	/**
	 * Each tag lives in the enchantaporeum namespace under enchantable/, built by itemTag.
	 */
	public static final TagKey<Item> BOWS = itemTag("enchantable/bows");
	public static final TagKey<Item> CROSSBOWS = itemTag("enchantable/crossbows");
	public static final TagKey<Item> TRIDENTS = itemTag("enchantable/tridents");
	public static final TagKey<Item> MELEE_WEAPONS = itemTag("enchantable/melee_weapons");
	public static final TagKey<Item> SWORD_WEAPONS = itemTag("enchantable/sword_weapons");
	public static final TagKey<Item> AXE_WEAPONS = itemTag("enchantable/axe_weapons");

	private WeaponCompatibility() {}

	public static boolean isBow(ItemStack stack) {
		return !stack.m_41619_() && (stack.m_41720_() instanceof BowItem || stack.m_204117_(BOWS));
	}

	public static boolean isCrossbow(ItemStack stack) {
		return !stack.m_41619_() && (stack.m_41720_() instanceof CrossbowItem || stack.m_204117_(CROSSBOWS));
	}

	/**
	 * Bow-like is the union of the two groups, so a stack counts if either the bow or the crossbow
	 * test passes.
	 */
	public static boolean isBowLike(ItemStack stack) {
		return isBow(stack) || isCrossbow(stack);
	}

	public static boolean isTrident(ItemStack stack) {
		return !stack.m_41619_() && (stack.m_41720_() instanceof TridentItem || stack.m_204117_(TRIDENTS));
	}

	public static boolean isShield(ItemStack stack) {
		return !stack.m_41619_() && (stack.m_41720_() instanceof ShieldItem || stack.m_204117_(Tags.Items.TOOLS_SHIELDS));
	}

	/**
	 * Any one of four tests is enough: the axe dig action, the vanilla tag, the mod's axe tag or
	 * the AxeItem class.
	 */
	public static boolean isAxeWeapon(ItemStack stack) {
		return !stack.m_41619_() && (stack.canPerformAction(ToolActions.AXE_DIG) || stack.m_204117_(ItemTags.f_271207_)
				|| stack.m_204117_(AXE_WEAPONS) || stack.m_41720_() instanceof AxeItem);
	}

	public static boolean isSwordWeapon(ItemStack stack) {
		return !stack.m_41619_() && (stack.canPerformAction(ToolActions.SWORD_DIG)
				|| stack.m_41720_() instanceof SwordItem || stack.m_204117_(SWORD_WEAPONS));
	}

	/**
	 * Here an axe counts only through the AxeItem class; the axe tags and the axe dig action alone
	 * do not make a stack melee unless it is also in MELEE_WEAPONS.
	 */
	public static boolean isMeleeWeapon(ItemStack stack) {
		return !stack.m_41619_() && (isSwordWeapon(stack) || stack.m_41720_() instanceof AxeItem || isTrident(stack)
				|| stack.m_204117_(MELEE_WEAPONS));
	}

	private static TagKey<Item> itemTag(String path) {
		return TagKey.m_203882_(Registries.f_256913_, ResourceLocation.fromNamespaceAndPath("enchantaporeum", path));
	}
}
