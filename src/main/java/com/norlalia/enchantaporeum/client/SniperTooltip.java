/*
 * Adds a gray description line to the tooltip of any enchanted book that stores the Sniper
 * enchantment; other items are left unchanged.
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
public final class SniperTooltip {
    private SniperTooltip() {}

    @SubscribeEvent
    public static void addDescription(ItemTooltipEvent event) {
        if (event.getItemStack().m_41720_() instanceof EnchantedBookItem
                && EnchantmentHelper.m_44831_(event.getItemStack()).containsKey(ModEnchantments.SNIPER.get())) {
            event.getToolTip().add(Component.m_237115_("enchantment.enchantaporeum.sniper.description")
                    .m_130940_(ChatFormatting.GRAY));
        }
    }
}
