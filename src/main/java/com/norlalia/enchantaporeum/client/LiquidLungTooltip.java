/*
 * Adds a grey description line, looked up by translation key, to the end of the tooltip of
 * enchanted books that carry Liquid Lung.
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

@Mod.EventBusSubscriber(modid = "enchantaporeum",
        bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT)
public final class LiquidLungTooltip {

    private LiquidLungTooltip() {}

    @SubscribeEvent
    public static void addDescription(ItemTooltipEvent event) {
        // Only enchanted books qualify, so other items with this enchantment get no extra line.
        if (!(event.getItemStack().m_41720_() instanceof EnchantedBookItem)) return;
        // Looks for the Liquid Lung registry entry in the enchantment map that EnchantmentHelper
        // reads from the stack.
        if (!EnchantmentHelper.m_44831_(event.getItemStack())
                .containsKey(ModEnchantments.LIQUID_LUNG.get())) return;

        event.getToolTip().add(Component.m_237115_(
                "enchantment.enchantaporeum.liquid_lung.description"
        ).m_130940_(ChatFormatting.GRAY));
    }
}
