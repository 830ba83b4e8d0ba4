/*
 * Blocks anvil results when both inputs carry the same CLOWNFISH level below 3, so two equal items
 * cannot be combined into a higher one.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClownfishAnvilEvents {
    private ClownfishAnvilEvents() {
    }

    @SubscribeEvent
    public static void protectFishingTier(AnvilUpdateEvent event) {
        int left = EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.CLOWNFISH.get(), event.getLeft());
        int right = EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.CLOWNFISH.get(), event.getRight());
        // Unequal levels, level 0 on either side, and a level-3 pair all pass through unchanged.
        if (left == right && left > 0 && left < 3) {
            event.setCanceled(true);
        }
    }
}
