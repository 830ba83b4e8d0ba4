/*
 * Fuses an elytra into a piece of armor by building a new armor stack that carries a WINGBOUND
 * flag, a stored copy of the elytra and the enchantments of both items. rememberedElytra reads
 * that stored copy back.
 */
package com.norlalia.enchantaporeum.compat;

import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

public final class WingboundData {
	public static final String WINGBOUND = "enchantaporeum:wingbound";
	private static final String ELYTRA_MEMORY = "enchantaporeum:bound_elytra";

	private WingboundData() {
	}

	public static boolean isWingbound(ItemStack stack) {
		return !stack.m_41619_() && stack.m_41782_() && stack.m_41783_().m_128471_(WINGBOUND);
	}

	public static ItemStack bind(ItemStack armor, ItemStack elytra) {
		// Writes go to a new stack, so the armor passed in is left as it was.
		ItemStack output = armor.m_255036_(1);
		CompoundTag tag = output.m_41784_();
		tag.m_128379_(WINGBOUND, true);

		ItemStack remembered = elytra.m_255036_(1);
		tag.m_128365_(ELYTRA_MEMORY, remembered.m_41739_(new CompoundTag()));

		Map<Enchantment, Integer> merged = new HashMap<>(EnchantmentHelper.m_44831_(output));
		// Shared enchantments keep the higher level. For example, armor with Unbreaking 2 and an
		// elytra with Unbreaking 3 and Mending 1 yield Unbreaking 3 and Mending 1.
		EnchantmentHelper.m_44831_(elytra).forEach((enchantment, level) -> merged.merge(enchantment, level, Math::max));
		// Wingbinding is forced to level 1, replacing any level either input carried.
		merged.put(ModEnchantments.WINGBINDING.get(), 1);
		EnchantmentHelper.m_44865_(merged, output);
		return output;
	}

	public static ItemStack rememberedElytra(ItemStack armor) {
		// Returns the empty stack unless the flag is set and the memory key is present.
		return isWingbound(armor) && armor.m_41783_().m_128441_(ELYTRA_MEMORY)
				? ItemStack.m_41712_(armor.m_41783_().m_128469_(ELYTRA_MEMORY))
				: ItemStack.f_41583_;
	}
}
