/*
 * Adds a gray description line to the tooltip of any enchanted book that holds the clownfish
 * enchantment; other items, even ones enchanted with it, get nothing.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClownfishTooltip {
    private ClownfishTooltip() {
    }

    @SubscribeEvent
    public static void addDescription(ItemTooltipEvent event) {
        // The item test short-circuits, so the map is read only for enchanted books, and
        // containsKey matches any level of the enchantment.
        if (event.getItemStack().m_41720_() instanceof EnchantedBookItem && EnchantmentHelper.m_44831_(event.getItemStack()).containsKey(ModEnchantments.CLOWNFISH.get())) {
            // The text comes from a translation key, so the wording lives in the language files.
            event.getToolTip().add(Component.m_237115_("enchantment.enchantaporeum.clownfish.description").m_130940_(ChatFormatting.GRAY));
        }
    }
}
