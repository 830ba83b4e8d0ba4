/*
 * Adds a description line to the tooltip of enchanted books that carry the RAILGUN enchantment.
 * Because the class is subscribed on the Forge bus for Dist.CLIENT only, the static handler runs
 * on the client for each tooltip event.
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
public final class RailgunTooltip {
    private RailgunTooltip() {
    }

    @SubscribeEvent
    public static void addDescription(ItemTooltipEvent event) {
        // The || short-circuits, so the enchantment map is read only when the stack's m_41720_()
        // result is an EnchantedBookItem; every other item returns here untouched.
        if (!(event.getItemStack().m_41720_() instanceof EnchantedBookItem) || !EnchantmentHelper.m_44831_(event.getItemStack()).containsKey(ModEnchantments.RAILGUN.get())) {
            return;
        }
        event.getToolTip().add(Component.m_237115_("enchantment.enchantaporeum.railgun.description").m_130940_(ChatFormatting.DARK_AQUA));
    }
}
