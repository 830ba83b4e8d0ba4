/*
 * Guards anvil combinations with one handler and one helper. rejectWrongItemFamily filters the
 * left and right stacks, then scans the right stack's enchantments. isOurs checks each against
 * ModEnchantments.ALL by identity.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Cancels an anvil application when an enchanted book carries one of this mod's
 * enchantments that the target item itself can't be enchanted with.
 */
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StrictEnchantmentApplicabilityEvents {
    private StrictEnchantmentApplicabilityEvents() {
    }

    /**
     * HIGHEST priority makes this run before lower-priority handlers, so those that do not receive
     * canceled events never see a rejected combination.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void rejectWrongItemFamily(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();
        // If either stack reports m_41619_, the method returns without touching the event.
        if (left.m_41619_() || right.m_41619_()) {
            return;
        }
        // Only books applied onto a non-book item are checked.
        if (!(right.m_41720_() instanceof EnchantedBookItem) || left.m_41720_() instanceof EnchantedBookItem) {
            return;
        }
        // The first of this mod's enchantments that fails m_6081_ against the left stack cancels
        // the event and stops the scan; enchantments from other mods are never checked.
        for (Enchantment enchantment : EnchantmentHelper.m_44831_(right).keySet()) {
            if (isOurs(enchantment) && !enchantment.m_6081_(left)) {
                event.setCanceled(true);
                return;
            }
        }
    }

    private static boolean isOurs(Enchantment enchantment) {
        // Compares by reference with each entry's get(), so the book's map keys must be those same
        // instances; each call scans the whole list.
        return ModEnchantments.ALL.stream().anyMatch(entry -> entry.get() == enchantment);
    }
}
