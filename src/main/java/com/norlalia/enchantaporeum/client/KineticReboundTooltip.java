/*
 * Adds two gray KINETIC_REBOUND description lines under the tooltip of an enchanted book that
 * holds that enchantment.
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
public final class KineticReboundTooltip {
	private KineticReboundTooltip() {
	}

	@SubscribeEvent
	public static void addBookDescription(ItemTooltipEvent event) {
		// Only enchanted books qualify; other items holding the enchantment get no lines.
		if (!(event.getItemStack().m_41720_() instanceof EnchantedBookItem)) return;

		Map<Enchantment, Integer> enchantments = EnchantmentHelper.m_44831_(event.getItemStack());
		// Only the enchantment's presence is checked, so any level triggers the lines.
		if (!enchantments.containsKey(ModEnchantments.KINETIC_REBOUND.get())) return;

		// Two separate keys produce two tooltip lines in a fixed order, part .1 above part .2.
		event.getToolTip().add(Component.m_237115_("enchantment.enchantaporeum.kinetic_rebound.description.1")
				.m_130940_(ChatFormatting.GRAY));
		event.getToolTip().add(Component.m_237115_("enchantment.enchantaporeum.kinetic_rebound.description.2")
				.m_130940_(ChatFormatting.GRAY));
	}
}
