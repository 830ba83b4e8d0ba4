/*
 * Appends a grey description line to enchanted-book tooltips when the book holds the RECALL
 * enchantment. The handler is registered on the client-side Forge bus only and does nothing for
 * any other item.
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
public final class RecallTooltip {
    private RecallTooltip() {
    }

    @SubscribeEvent
    public static void addBookDescription(ItemTooltipEvent event) {
        // The instanceof test comes first so the enchantment map is read only for enchanted books;
        // books without RECALL return here as well.
        if (!(event.getItemStack().m_41720_() instanceof EnchantedBookItem) || !EnchantmentHelper.m_44831_(event.getItemStack()).containsKey(ModEnchantments.RECALL.get())) {
            return;
        }

        event.getToolTip().add(Component.m_237115_("enchantment.enchantaporeum.recall.description").m_130940_(ChatFormatting.GRAY));
    }
}
