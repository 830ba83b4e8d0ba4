/*
 * Appends a gray description line to the tooltip of enchanted books that carry the crackleshot
 * enchantment.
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
public final class CrackleshotTooltip {
    private CrackleshotTooltip() {
    }

    @SubscribeEvent
    public static void addBookDescription(ItemTooltipEvent event) {
        // Any item that is not an enchanted book is skipped before the enchantment map is read, so
        // enchanted tools and weapons get no extra line.
        if (!(event.getItemStack().m_41720_() instanceof EnchantedBookItem)) {
            return;
        }

        // containsKey matches the enchantment at any level; the line is added to the end of the
        // tooltip list as it stands when this handler runs.
        if (EnchantmentHelper.m_44831_(event.getItemStack()).containsKey(ModEnchantments.CRACKLESHOT.get())) {
            event.getToolTip().add(Component.m_237115_("enchantment.enchantaporeum.crackleshot.description")
                    .m_130940_(ChatFormatting.GRAY));
        }
    }
}
