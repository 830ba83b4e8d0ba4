/*
 * Appends a gray translated description to enchanted books that hold Torchshot, the same way the
 * other book tooltip handlers here do.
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
public final class TorchshotTooltip {
    private TorchshotTooltip() {
    }

    @SubscribeEvent
    public static void addBookDescription(ItemTooltipEvent event) {
        // Non-book items leave the tooltip unchanged, even if they carry Torchshot.
        if (!(event.getItemStack().m_41720_() instanceof EnchantedBookItem)) {
            return;
        }

        // containsKey matches any level of Torchshot, and the translation key has no level in it.
        if (EnchantmentHelper.m_44831_(event.getItemStack()).containsKey(ModEnchantments.TORCHSHOT.get())) {
            event.getToolTip().add(Component.m_237115_("enchantment.enchantaporeum.torchshot.description")
                    .m_130940_(ChatFormatting.GRAY));
        }
    }
}
