/*
 * Appends a description line to an enchanted book's tooltip for each of the seven listed
 * enchantments it holds. Every line is gray except the WHITEOUT line, which is aqua.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.LinkedHashMap;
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
public final class IceTridentTooltips {
	private IceTridentTooltips() {
	}

	@SubscribeEvent
	public static void addDescriptions(ItemTooltipEvent event) {
		if (!(event.getItemStack().m_41720_() instanceof EnchantedBookItem)) return;
		Map<Enchantment, Integer> enchantments = EnchantmentHelper.m_44831_(event.getItemStack());
		// A LinkedHashMap keeps insertion order, so lines always appear in the order listed here,
		// not in the order stored on the book. The map is rebuilt on every tooltip event.
		Map<Enchantment, String> descriptions = new LinkedHashMap<>();
		descriptions.put(ModEnchantments.PERMAFROST.get(), "permafrost");
		descriptions.put(ModEnchantments.GLACIAL_PIN.get(), "glacial_pin");
		descriptions.put(ModEnchantments.BLACK_ICE.get(), "black_ice");
		descriptions.put(ModEnchantments.ICEBREAKER.get(), "icebreaker");
		descriptions.put(ModEnchantments.ICE_FISHING.get(), "ice_fishing");
		descriptions.put(ModEnchantments.WHITEOUT.get(), "whiteout");
		descriptions.put(ModEnchantments.JAGGED.get(), "jagged");
		descriptions.forEach((enchantment, name) -> {
			if (enchantments.containsKey(enchantment)) {
				// The key is assembled from the short name; for example, "jagged" becomes
				// enchantment.enchantaporeum.jagged.description. A book holding several listed
				// enchantments gets one line for each.
				event.getToolTip().add(
						Component.m_237115_("enchantment.enchantaporeum." + name + ".description")
								.m_130940_(name.equals("whiteout") ? ChatFormatting.AQUA : ChatFormatting.GRAY)
				);
			}
		});
	}
}
