/*
 * Adds a grey description line for each of nine listed enchantments that an enchanted book
 * carries. A fresh lookup table is built on every tooltip event and walked in order against the
 * book's enchantment map. The stored name is spliced into each description key, so a book with
 * several of these enchantments gets several lines.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.LinkedHashMap;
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

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class SculkBowTooltips {
    private SculkBowTooltips() {
    }

    @SubscribeEvent
    public static void addDescriptions(ItemTooltipEvent event) {
        // Items other than enchanted books return before the enchantment map or the lookup table
        // is built.
        if (!(event.getItemStack().m_41720_() instanceof EnchantedBookItem)) {
            return;
        }

        Map<Enchantment, Integer> present = EnchantmentHelper.m_44831_(event.getItemStack());
        // LinkedHashMap keeps insertion order, so descriptions always appear in the order listed
        // here, not in the book's own order. A book with SHRIEK and SCULKSTEP shows the sculkstep
        // line first.
        Map<Enchantment, String> entries = new LinkedHashMap<>();
        entries.put(ModEnchantments.SONIC_COLLAPSE.get(), "sonic_collapse");
        entries.put(ModEnchantments.DEATH_ECHO.get(), "death_echo");
        entries.put(ModEnchantments.SCULKSTEP.get(), "sculkstep");
        entries.put(ModEnchantments.SOUL_HARVEST.get(), "soul_harvest");
        entries.put(ModEnchantments.RESONANCE.get(), "resonance");
        entries.put(ModEnchantments.SHRIEK.get(), "shriek");
        entries.put(ModEnchantments.SONIC_RUPTURE.get(), "sonic_rupture");
        entries.put(ModEnchantments.PHASER.get(), "phaser");
        entries.put(ModEnchantments.WARDENS_PRESENCE.get(), "wardens_presence");

        entries.forEach((enchantment, name) -> {
            if (present.containsKey(enchantment)) {
                // Keys take the form enchantment.enchantaporeum.<name>.description, so any new
                // entry's name must match the middle part of its key.
                event.getToolTip().add(Component.m_237115_("enchantment.enchantaporeum." + name + ".description").m_130940_(ChatFormatting.GRAY));
            }
        });
    }
}
