/*
 * Adds a gray HYDRODYNAMIC description line to the tooltip of an enchanted book that holds that
 * enchantment.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class HydrodynamicTooltip {
	private HydrodynamicTooltip() {}

	@SubscribeEvent
	public static void addBookDescription(ItemTooltipEvent event) {
		// Only enchanted books qualify; other items holding the same enchantment get no extra
		// line.
		if (!(event.getItemStack().m_41720_() instanceof EnchantedBookItem)) return;
		Map<Enchantment, Integer> enchantments = EnchantmentHelper.m_44831_(event.getItemStack());
		// Any level counts, since only the key's presence is checked.
		if (!enchantments.containsKey(ModEnchantments.HYDRODYNAMIC.get())) return;

		event.getToolTip().add(
				Component.m_237115_("enchantment.enchantaporeum.hydrodynamic.description")
						.m_130940_(ChatFormatting.GRAY)
		);
	}
}
