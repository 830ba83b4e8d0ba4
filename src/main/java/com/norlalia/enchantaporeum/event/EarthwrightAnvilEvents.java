/*
 * Handles anvil updates at highest priority for the FOUNDATION, LANDSCAPER, TRENCHER and DIRTCHUCK
 * components. Inputs carrying fewer than two of them are ignored. Two books holding only
 * components combine into a book with the merged levels, or into an EARTHWRIGHT level 1 book once
 * all four reach level 3, each path gated by BlackworkAnvilEvents. Any other input with two or
 * more components is canceled.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum")
public final class EarthwrightAnvilEvents {
    private EarthwrightAnvilEvents() {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void forge(AnvilUpdateEvent event) {
        Map<Enchantment, Integer> left = EnchantmentHelper.m_44831_(event.getLeft());
        Map<Enchantment, Integer> right = EnchantmentHelper.m_44831_(event.getRight());
        // merge can raise levels rather than only taking the maximum: two FOUNDATION 2 books give
        // FOUNDATION 3 if m_6586_ allows it.
        Map<Enchantment, Integer> merged = merge(left, right);
        // Below two components the event is left untouched for other handlers.
        if (componentCount(merged) < 2) return;
        if (event.getLeft().m_41720_() instanceof EnchantedBookItem
                && event.getRight().m_41720_() instanceof EnchantedBookItem
                && onlyComponents(merged)) {
            ItemStack output = new ItemStack(Items.f_42690_);
            if (complete(merged)) {
                // A failed check returns with no output and no cancel.
                if (!BlackworkAnvilEvents.requireSecretForge(event)) return;
                EnchantmentHelper.m_44865_(Map.of(ModEnchantments.EARTHWRIGHT.get(), 1), output);
                event.setCost(40);
            } else {
                if (!BlackworkAnvilEvents.requireSecretAssembly(event)) return;
                EnchantmentHelper.m_44865_(merged, output);
                // Partial assemblies cost twice the summed levels, at least 10. FOUNDATION 3 plus
                // LANDSCAPER 2 sums to 5, giving 10, and three components at level 3 give 18.
                event.setCost(Math.max(10, merged.values().stream().mapToInt(Integer::intValue).sum() * 2));
            }
            event.setMaterialCost(1);
            event.setOutput(output);
        } else {
            // Canceling blocks mixtures such as a component book on a non-book item, or a book
            // with any non-component enchantment.
            event.setCanceled(true);
        }
    }

    // Equal levels combine one step up (capped at the enchantment's maximum); otherwise the higher level wins
    private static Map<Enchantment, Integer> merge(Map<Enchantment, Integer> left, Map<Enchantment, Integer> right) {
        Map<Enchantment, Integer> merged = new HashMap<>(left);
        // Entries present on only one side are copied unchanged. For shared ones, 2 and 3 give 3,
        // and 3 and 3 give 4 only if m_6586_ is at least 4.
        right.forEach((enchantment, incoming) -> merged.merge(enchantment, incoming, (current, added) ->
                current.equals(added) ? Math.min(enchantment.m_6586_(), current + 1) : Math.max(current, added)));
        return merged;
    }

    /**
     * Counts how many of the four components appear as keys, ignoring their levels, so the result
     * is between 0 and 4.
     */
    private static int componentCount(Map<Enchantment, Integer> enchantments) {
        int count = 0;
        if (enchantments.containsKey(ModEnchantments.FOUNDATION.get())) count++;
        if (enchantments.containsKey(ModEnchantments.LANDSCAPER.get())) count++;
        if (enchantments.containsKey(ModEnchantments.TRENCHER.get())) count++;
        if (enchantments.containsKey(ModEnchantments.DIRTCHUCK.get())) count++;
        return count;
    }

    /**
     * True when every key is one of the four components, including for an empty map. Set.of also
     * rejects duplicates, so the four suppliers must return distinct enchantments.
     */
    private static boolean onlyComponents(Map<Enchantment, Integer> enchantments) {
        return Set.of(ModEnchantments.FOUNDATION.get(), ModEnchantments.LANDSCAPER.get(),
                ModEnchantments.TRENCHER.get(), ModEnchantments.DIRTCHUCK.get())
                .containsAll(enchantments.keySet());
    }

    /**
     * All four components must be at level 3 or above; an absent one counts as 0 and fails.
     */
    private static boolean complete(Map<Enchantment, Integer> enchantments) {
        return enchantments.getOrDefault(ModEnchantments.FOUNDATION.get(), 0) >= 3
                && enchantments.getOrDefault(ModEnchantments.LANDSCAPER.get(), 0) >= 3
                && enchantments.getOrDefault(ModEnchantments.TRENCHER.get(), 0) >= 3
                && enchantments.getOrDefault(ModEnchantments.DIRTCHUCK.get(), 0) >= 3;
    }
}
