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

/**
 * Client-only tooltip hook that adds the Provocation description to enchanted books carrying it.
 */
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ProvocationTooltip {

    private ProvocationTooltip() {
    }

    @SubscribeEvent
    public static void addDescription(ItemTooltipEvent event) {
        // Only enchanted books qualify; other items holding Provocation get no extra line.
        if (!(event.getItemStack().m_41720_() instanceof EnchantedBookItem)
                || !EnchantmentHelper.m_44831_(event.getItemStack()).containsKey(ModEnchantments.PROVOCATION.get())) {
            return;
        }

        event.getToolTip().add(Component.m_237115_("enchantment.enchantaporeum.provocation.description")
                .m_130940_(ChatFormatting.GRAY));
    }
}
