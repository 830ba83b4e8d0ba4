/*
 * Handles anvil combinations of four components: EXCAVATION, EARTHSHAKER, BEDROCK_ECHO and
 * Enchantments.f_44984_. forge merges both inputs' enchantments. Once at least two components are
 * present, it only allows two books that carry nothing but components. The result is either a book
 * with the merged levels or, when every threshold in complete is met, a book holding WORLDSPLITTER
 * at level 1. Each result path first consults a BlackworkAnvilEvents check and returns without
 * setting an output when that check is false.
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
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WorldsplitterAnvilEvents {
    private WorldsplitterAnvilEvents() {}

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void forge(AnvilUpdateEvent event) {
        Map<Enchantment, Integer> leftEnchantments = EnchantmentHelper.m_44831_(event.getLeft());
        Map<Enchantment, Integer> rightEnchantments = EnchantmentHelper.m_44831_(event.getRight());
        // Two inputs both at EXCAVATION 2 must pass requireSecretAssembly before anything else,
        // since merging them yields 3 when m_6586_() allows it.
        if (leftEnchantments.getOrDefault(ModEnchantments.EXCAVATION.get(), 0) == 2
                && rightEnchantments.getOrDefault(ModEnchantments.EXCAVATION.get(), 0) == 2
                && !BlackworkAnvilEvents.requireSecretAssembly(event)) return;
        Map<Enchantment, Integer> merged = merge(leftEnchantments, rightEnchantments);
        // Fewer than two distinct components, counted by presence rather than level, leaves the
        // event untouched for other handlers.
        if (componentCount(merged) < 2) return;
        // Once components are involved, a non-book input or any foreign enchantment cancels the
        // event instead of falling through to other handlers.
        if (!(event.getLeft().m_41720_() instanceof EnchantedBookItem)
                || !(event.getRight().m_41720_() instanceof EnchantedBookItem)) {
            event.setCanceled(true);
            return;
        }
        if (!onlyComponents(merged)) {
            event.setCanceled(true);
            return;
        }
        ItemStack output = new ItemStack(Items.f_42690_);
        if (complete(merged)) {
            if (!BlackworkAnvilEvents.requireSecretForge(event)) return;
            EnchantmentHelper.m_44865_(
                    Map.of(ModEnchantments.WORLDSPLITTER.get(), 1), output);
            event.setCost(40);
        } else {
            if (!BlackworkAnvilEvents.requireSecretAssembly(event)) return;
            EnchantmentHelper.m_44865_(merged, output);
            // The cost is twice the summed levels, with a floor of 8: EXCAVATION 2 plus
            // EARTHSHAKER 1 sums to 3, giving 6 and so 8, while levels summing to 7 cost 14.
            event.setCost(Math.max(8, merged.values().stream().mapToInt(Integer::intValue).sum() * 2));
        }
        event.setMaterialCost(1);
        event.setOutput(output);
    }

    /**
     * Equal levels rise by one, capped at the enchantment's m_6586_(); unequal levels keep the
     * higher one; keys found on one side only are copied. So 2 and 2 give 3 when the cap allows
     * it, and 2 and 3 give 3.
     */
    private static Map<Enchantment, Integer> merge(Map<Enchantment, Integer> left, Map<Enchantment, Integer> right) {
        Map<Enchantment, Integer> merged = new HashMap<>(left);
        right.forEach((enchantment, incoming) -> merged.merge(enchantment, incoming, (current, added) ->
                current.equals(added) ? Math.min(enchantment.m_6586_(), current + 1) : Math.max(current, added)));
        return merged;
    }

    private static int componentCount(Map<Enchantment, Integer> enchantments) {
        int count = 0;
        if (enchantments.containsKey(ModEnchantments.EXCAVATION.get())) count++;
        if (enchantments.containsKey(ModEnchantments.EARTHSHAKER.get())) count++;
        if (enchantments.containsKey(ModEnchantments.BEDROCK_ECHO.get())) count++;
        if (enchantments.containsKey(Enchantments.f_44984_)) count++;
        return count;
    }

    private static boolean onlyComponents(Map<Enchantment, Integer> enchantments) {
        Set<Enchantment> allowed = Set.of(
                ModEnchantments.EXCAVATION.get(), ModEnchantments.EARTHSHAKER.get(),
                ModEnchantments.BEDROCK_ECHO.get(), Enchantments.f_44984_);
        return allowed.containsAll(enchantments.keySet());
    }

    /**
     * A missing key counts as 0, so every component must be present at its threshold.
     */
    private static boolean complete(Map<Enchantment, Integer> enchantments) {
        return enchantments.getOrDefault(ModEnchantments.EXCAVATION.get(), 0) >= 3
                && enchantments.getOrDefault(ModEnchantments.EARTHSHAKER.get(), 0) >= 3
                && enchantments.getOrDefault(ModEnchantments.BEDROCK_ECHO.get(), 0) >= 1
                && enchantments.getOrDefault(Enchantments.f_44984_, 0) >= 5;
    }
}
