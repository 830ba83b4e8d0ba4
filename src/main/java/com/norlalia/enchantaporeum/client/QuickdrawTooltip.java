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
 * Client-only tooltip hook that adds the Quickdraw description to enchanted books carrying it.
 */
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class QuickdrawTooltip {
    private QuickdrawTooltip() {
    }

    @SubscribeEvent
    public static void addBookDescription(ItemTooltipEvent event) {
        // Only enchanted books qualify; other items holding Quickdraw get no extra line.
        if (!(event.getItemStack().m_41720_() instanceof EnchantedBookItem)
                || !EnchantmentHelper.m_44831_(event.getItemStack()).containsKey(ModEnchantments.QUICKDRAW.get())) {
            return;
        }
        event.getToolTip().add(Component.m_237115_("enchantment.enchantaporeum.quickdraw.description")
                .m_130940_(ChatFormatting.GRAY));
    }
}
