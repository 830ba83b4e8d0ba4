/*
 * Adds an aqua tooltip line to any item for which InlayEvents.trimEffect returns an effect. The
 * line names the ingredient stack and the effect's translated tooltip key.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.event.InlayEvents;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class InlayTooltip {
	private InlayTooltip() {}

	@SubscribeEvent
	public static void tooltip(ItemTooltipEvent event) {
		Minecraft minecraft = Minecraft.m_91087_();
		// trimEffect needs the value from the client level's m_9598_, so no line is added while no
		// level is loaded.
		if (minecraft.f_91073_ == null) return;
		// An empty result adds nothing.
		InlayEvents.trimEffect(event.getItemStack(), minecraft.f_91073_.m_9598_()).ifPresent(info ->
				event.getToolTip().add(Component.m_237110_("tooltip.enchantaporeum.inlay_effect",
						info.ingredient().m_41786_(),
						Component.m_237115_(info.effect().tooltipKey())).m_130940_(ChatFormatting.AQUA)));
	}
}
