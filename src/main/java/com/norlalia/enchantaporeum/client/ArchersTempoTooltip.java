/*
 * Client tooltip hook that appends the gray Archer's Tempo description to enchanted books carrying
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
public final class ArchersTempoTooltip {
    private ArchersTempoTooltip() {}

    @SubscribeEvent
    public static void addDescription(ItemTooltipEvent event) {
        // The item-type test comes first, so other stacks never have their enchantment map read.
        if (event.getItemStack().m_41720_() instanceof EnchantedBookItem && EnchantmentHelper.m_44831_(event.getItemStack())
                .containsKey(ModEnchantments.ARCHERS_TEMPO.get())) {
            event.getToolTip().add(Component.m_237115_("enchantment.enchantaporeum.archers_tempo.description")
                    .m_130940_(ChatFormatting.GRAY));
        }
    }
}
