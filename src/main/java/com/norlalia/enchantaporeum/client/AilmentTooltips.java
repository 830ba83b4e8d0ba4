/*
 * Adds a single gray description line to an enchanted book's tooltip for one of four ailment
 * enchantments. It runs on the client and listens to Forge tooltip events.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.Enchantaporeum;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = Enchantaporeum.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class AilmentTooltips {
    private AilmentTooltips() {}

    @SubscribeEvent
    public static void addBookDescription(ItemTooltipEvent event) {
        if (!(event.getItemStack().m_41720_() instanceof EnchantedBookItem)) return;
        Map<Enchantment, Integer> enchantments = EnchantmentHelper.m_44831_(event.getItemStack());
        // The else-if chain adds at most one line, in the priority frostbite, withering, viper,
        // gamblers_blight. A book with both VIPER and FROSTBITE shows only the frostbite text.
        if (enchantments.containsKey(ModEnchantments.FROSTBITE.get())) add(event, "frostbite");
        else if (enchantments.containsKey(ModEnchantments.WITHERING.get())) add(event, "withering");
        else if (enchantments.containsKey(ModEnchantments.VIPER.get())) add(event, "viper");
        else if (enchantments.containsKey(ModEnchantments.GAMBLERS_BLIGHT.get())) add(event, "gamblers_blight");
    }

    /**
     * Builds the key as enchantment.enchantaporeum.<key>.description and appends it in gray.
     */
    private static void add(ItemTooltipEvent event, String key) {
        event.getToolTip().add(Component.m_237115_("enchantment.enchantaporeum." + key + ".description")
                .m_130940_(ChatFormatting.GRAY));
    }
}
