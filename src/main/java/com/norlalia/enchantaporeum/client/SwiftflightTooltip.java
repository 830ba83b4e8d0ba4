/*
 * Shows a grey description under the tooltip of enchanted books that hold Swiftflight. It runs
 * only on the client and ignores every other item.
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
public final class SwiftflightTooltip {
    private SwiftflightTooltip() {
    }

    @SubscribeEvent
    public static void addBookDescription(ItemTooltipEvent event) {
        if (!(event.getItemStack().m_41720_() instanceof EnchantedBookItem)) {
            return;
        }
        // Any level counts, since only the key's presence in the book's enchantment map is tested.
        if (!EnchantmentHelper.m_44831_(event.getItemStack()).containsKey(ModEnchantments.SWIFTFLIGHT.get())) {
            return;
        }

        // The line is appended after the existing tooltip lines and uses a translation key, so
        // each language file can provide its own text.
        event.getToolTip().add(Component.m_237115_("enchantment.enchantaporeum.swiftflight.description").m_130940_(ChatFormatting.GRAY));
    }
}
