/*
 * Adds one gray translated description line to the tooltip of an enchanted book that stores
 * Thunderous Retort.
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
public final class ThunderousRetortTooltip {
    private ThunderousRetortTooltip() {
    }

    @SubscribeEvent
    public static void addBookDescription(ItemTooltipEvent event) {
        // Other items return here, so a weapon carrying the enchantment gets no extra line.
        if (!(event.getItemStack().m_41720_() instanceof EnchantedBookItem)) {
            return;
        }

        // Only presence is checked and the stored level is ignored, so every level adds the same
        // line.
        if (EnchantmentHelper.m_44831_(event.getItemStack()).containsKey(ModEnchantments.THUNDEROUS_RETORT.get())) {
            event.getToolTip().add(Component.m_237115_("enchantment.enchantaporeum.thunderous_retort.description.1")
                    .m_130940_(ChatFormatting.GRAY));
        }
    }
}
