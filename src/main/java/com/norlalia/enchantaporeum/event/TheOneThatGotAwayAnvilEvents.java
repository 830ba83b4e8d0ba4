/*
 * Handles anvil combining of two enchanted books whose merged enchantments include at least two of
 * LONGCAST, ANGLERS_EYE, DEEPCAST and A_BIGGER_FISH. The two books are merged rank by rank. A pair
 * that also carries any other enchantment is cancelled. Otherwise the output is a new book holding
 * the merged ranks, or, once all four reach rank 3, a book holding only THE_ONE_THAT_GOT_AWAY at
 * rank 1. Each of the two outcomes first passes a BlackworkAnvilEvents check, which can stop the
 * method before any output is set.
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
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TheOneThatGotAwayAnvilEvents {
    private TheOneThatGotAwayAnvilEvents() {
    }

    @SubscribeEvent
    public static void assemble(AnvilUpdateEvent event) {
        // Any pairing other than two enchanted book items is left to other anvil handling.
        if (!(event.getLeft().m_41720_() instanceof EnchantedBookItem)
                || !(event.getRight().m_41720_() instanceof EnchantedBookItem)) {
            return;
        }
        Map<Enchantment, Integer> merged = merge(
                EnchantmentHelper.m_44831_(event.getLeft()),
                EnchantmentHelper.m_44831_(event.getRight()));
        // With fewer than two components the normal book combining is left untouched, for example
        // LONGCAST merged with an unrelated enchantment.
        if (componentCount(merged) < 2) {
            return;
        }
        if (!onlyContainsComponents(merged)) {
            // Cancelling prevents components from being combined together with other enchantments
            // on the anvil.
            event.setCanceled(true);
            return;
        }

        ItemStack output = new ItemStack(Items.f_42690_);
        if (complete(merged)) {
            // When the check returns false this method sets no output or cost.
            if (!BlackworkAnvilEvents.requireSecretForge(event)) {
                return;
            }
            EnchantmentHelper.m_44865_(Map.of(
                    ModEnchantments.THE_ONE_THAT_GOT_AWAY.get(), 1), output);
            event.setCost(48);
        } else {
            if (!BlackworkAnvilEvents.requireSecretAssembly(event)) {
                return;
            }
            EnchantmentHelper.m_44865_(merged, output);
            // Cost is twice the sum of all ranks, with a minimum of 10: LONGCAST 3 with DEEPCAST 2
            // gives 10, and all four at rank 2 give 16.
            event.setCost(Math.max(10,
                    merged.values().stream().mapToInt(Integer::intValue).sum() * 2));
        }
        // Consumes one item from the right slot.
        event.setMaterialCost(1);
        event.setOutput(output);
    }

    private static Map<Enchantment, Integer> merge(Map<Enchantment, Integer> left,
                                                   Map<Enchantment, Integer> right) {
        Map<Enchantment, Integer> merged = new HashMap<>(left);
        // Equal ranks combine into the next rank (capped at max); otherwise the higher rank wins.
        right.forEach((enchantment, rank) -> merged.merge(enchantment, rank,
                (existing, incoming) -> existing.equals(incoming)
                        ? Math.min(enchantment.m_6586_(), existing + 1)
                        : Math.max(existing, incoming)));
        return merged;
    }

    /**
     * Counts how many of the four components are present, ignoring their ranks.
     */
    private static int componentCount(Map<Enchantment, Integer> map) {
        int count = 0;
        if (map.containsKey(ModEnchantments.LONGCAST.get())) count++;
        if (map.containsKey(ModEnchantments.ANGLERS_EYE.get())) count++;
        if (map.containsKey(ModEnchantments.DEEPCAST.get())) count++;
        if (map.containsKey(ModEnchantments.A_BIGGER_FISH.get())) count++;
        return count;
    }

    private static boolean onlyContainsComponents(Map<Enchantment, Integer> map) {
        Set<Enchantment> allowed = Set.of(
                ModEnchantments.LONGCAST.get(),
                ModEnchantments.ANGLERS_EYE.get(),
                ModEnchantments.DEEPCAST.get(),
                ModEnchantments.A_BIGGER_FISH.get());
        // An empty map would also pass this check, but the count check runs first.
        return allowed.containsAll(map.keySet());
    }

    private static boolean complete(Map<Enchantment, Integer> map) {
        // A missing component counts as rank 0, so all four must be present at rank 3 or higher.
        return map.getOrDefault(ModEnchantments.LONGCAST.get(), 0) >= 3
                && map.getOrDefault(ModEnchantments.ANGLERS_EYE.get(), 0) >= 3
                && map.getOrDefault(ModEnchantments.DEEPCAST.get(), 0) >= 3
                && map.getOrDefault(ModEnchantments.A_BIGGER_FISH.get(), 0) >= 3;
    }
}
