/*
 * Appends the VOLLEY description in gray to enchanted books whose stack-level enchantment map
 * contains VOLLEY. It runs at default priority, so the lowest-priority styling handler runs later,
 * finds this key already present, adds no second copy, and restyles it in its final pass.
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
public final class VolleyTooltip {
    private VolleyTooltip() {
    }

    /**
     * Any other item, or a book without VOLLEY, is left unchanged.
     */
    @SubscribeEvent
    public static void addBookDescription(ItemTooltipEvent event) {
        if (!(event.getItemStack().m_41720_() instanceof EnchantedBookItem)
                || !EnchantmentHelper.m_44831_(event.getItemStack()).containsKey(ModEnchantments.VOLLEY.get())) {
            return;
        }

        event.getToolTip().add(Component.m_237115_("enchantment.enchantaporeum.volley.description")
                .m_130940_(ChatFormatting.GRAY));
    }

}
