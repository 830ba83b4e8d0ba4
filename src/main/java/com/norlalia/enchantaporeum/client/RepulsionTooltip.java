/*
 * Appends a grey description line to enchanted-book tooltips when the book holds the REPULSION
 * enchantment. The handler is subscribed on the client-side Forge bus only and leaves every other
 * item's tooltip as it is.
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
public final class RepulsionTooltip {
    private RepulsionTooltip() {
    }

    @SubscribeEvent
    public static void addDescription(ItemTooltipEvent event) {
        // The short-circuit means the enchantment map is built only for enchanted books, and a
        // book without REPULSION returns here too.
        if (!(event.getItemStack().m_41720_() instanceof EnchantedBookItem) || !EnchantmentHelper.m_44831_(event.getItemStack()).containsKey(ModEnchantments.REPULSION.get())) {
            return;
        }

        event.getToolTip().add(Component.m_237115_("enchantment.enchantaporeum.repulsion.description").m_130940_(ChatFormatting.GRAY));
    }
}
