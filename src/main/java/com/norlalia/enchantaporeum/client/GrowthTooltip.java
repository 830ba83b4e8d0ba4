/*
 * Only EnchantedBookItem stacks are considered, and the line is appended in gray as the translated
 * key enchantment.enchantaporeum.growth.description.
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

/** Adds the Growth description to the tooltip of enchanted books carrying it. */
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class GrowthTooltip {
    private GrowthTooltip() {
    }

    @SubscribeEvent
    public static void addBookDescription(ItemTooltipEvent event) {
        // The item type is tested first, so other items never reach the EnchantmentHelper lookup;
        // the book must carry GROWTH at any level.
        if (event.getItemStack().m_41720_() instanceof EnchantedBookItem
                && EnchantmentHelper.m_44831_(event.getItemStack()).containsKey(ModEnchantments.GROWTH.get())) {
            event.getToolTip().add(Component.m_237115_("enchantment.enchantaporeum.growth.description")
                    .m_130940_(ChatFormatting.GRAY));
        }
    }
}
