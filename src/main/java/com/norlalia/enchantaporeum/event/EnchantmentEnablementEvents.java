/*
 * Cancels an anvil result that would add or raise an enchantment for which Config.isEnabled
 * reports false.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;

import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum")
public final class EnchantmentEnablementEvents {
    private EnchantmentEnablementEvents() {}

    /**
     * Runs last so it sees the output other handlers have set.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void checkCustomAnvil(AnvilUpdateEvent event) {
        ItemStack output = event.getOutput();
        // An empty output means no result to block.
        if (output.isEmpty()) return;
        Map<Enchantment, Integer> existing = EnchantmentHelper.getEnchantments(event.getLeft());
        // Only increases are blocked. With a disabled enchantment at level 2 on the left item, an
        // output at level 2 passes, while level 3 cancels the event.
        if (EnchantmentHelper.getEnchantments(output).entrySet().stream()
                .anyMatch(entry -> !Config.isEnabled(entry.getKey())
                        && entry.getValue() > existing.getOrDefault(entry.getKey(), 0)))
            event.setCanceled(true);
    }
}
