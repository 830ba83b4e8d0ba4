/*
 * Client-side tooltip hook that appends the gray Apotasis description to enchanted books carrying
 * that enchantment.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.Enchantaporeum;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = Enchantaporeum.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ApotasisTooltip {
    private ApotasisTooltip() {}

    @SubscribeEvent
    public static void addBookDescription(ItemTooltipEvent event) {
        // The && short-circuits, so the enchantment map is read only for enchanted books.
        if (event.getItemStack().m_41720_() instanceof EnchantedBookItem && EnchantmentHelper.m_44831_(event.getItemStack())
                .containsKey(ModEnchantments.APOTASIS.get())) {
            event.getToolTip().add(Component.m_237115_("enchantment.enchantaporeum.apotasis.description")
                    .m_130940_(ChatFormatting.GRAY));
        }
    }
}
