/*
 * Handles anvil updates where both inputs are enchanted books by merging their enchantments and
 * checking them against two secret recipes in turn. When every merged enchantment belongs to one
 * recipe's set of four, the anvil offers one of two books. If some rank is still short, it gives a
 * partial book carrying the merged ranks. Once every rank target is met, it gives a book holding
 * only the recipe's result enchantment. BlackworkAnvilEvents decides whether each step is allowed.
 * A refusal still counts as handled and leaves the output unset.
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
public final class LesserToolSecretAnvilEvents {
    private LesserToolSecretAnvilEvents() {
    }

    @SubscribeEvent
    public static void forge(AnvilUpdateEvent event) {
        if (!(event.getLeft().m_41720_() instanceof EnchantedBookItem)
                || !(event.getRight().m_41720_() instanceof EnchantedBookItem)) return;
        Map<Enchantment, Integer> left = EnchantmentHelper.m_44831_(event.getLeft());
        Map<Enchantment, Integer> right = EnchantmentHelper.m_44831_(event.getRight());
        Map<Enchantment, Integer> merged = merge(left, right);
        // The Gjallar set is tried first. The two sets share no enchantment, so once it claims the
        // event, the First Flame check could not match and is skipped.
        if (trySecret(event, merged, Set.of(
                        ModEnchantments.REVERBERATION.get(), ModEnchantments.WARCRY.get(),
                        ModEnchantments.MOUNT_CALL.get(), ModEnchantments.DEEP_CALL.get()),
                Map.of(ModEnchantments.REVERBERATION.get(), 3, ModEnchantments.WARCRY.get(), 3,
                        ModEnchantments.MOUNT_CALL.get(), 1, ModEnchantments.DEEP_CALL.get(), 1),
                ModEnchantments.GJALLAR.get(), 46)) return;
        trySecret(event, merged, Set.of(
                        ModEnchantments.FIREBOLT.get(), ModEnchantments.KINDLING.get(),
                        ModEnchantments.SOULKINDLE.get(), ModEnchantments.BLAZEWATCH.get()),
                Map.of(ModEnchantments.FIREBOLT.get(), 3, ModEnchantments.KINDLING.get(), 3,
                        ModEnchantments.SOULKINDLE.get(), 1, ModEnchantments.BLAZEWATCH.get(), 1),
                ModEnchantments.FIRST_FLAME.get(), 48);
    }

    private static boolean trySecret(AnvilUpdateEvent event, Map<Enchantment, Integer> merged,
                                     Set<Enchantment> alphabet, Map<Enchantment, Integer> ranks,
                                     Enchantment result, int finalCost) {
        // Needs two or more distinct enchantments, all from this recipe's set. Otherwise it
        // returns false and the event is left untouched.
        if (merged.size() < 2 || !alphabet.containsAll(merged.keySet())) return false;
        ItemStack output = new ItemStack(Items.f_42690_);
        // Complete only when every target is met, e.g. ranks of at least 3, 3, 1 and 1 for the
        // Gjallar set.
        boolean complete = ranks.entrySet().stream().allMatch(entry ->
                merged.getOrDefault(entry.getKey(), 0) >= entry.getValue());
        if (complete) {
            // Returning true here stops the caller from trying the other recipe even though no
            // output is set.
            if (!BlackworkAnvilEvents.requireSecretForge(event)) return true;
            EnchantmentHelper.m_44865_(Map.of(result, 1), output);
            event.setCost(finalCost);
        } else {
            if (!BlackworkAnvilEvents.requireSecretAssembly(event)) return true;
            EnchantmentHelper.m_44865_(merged, output);
            // Three levels per merged rank, with a floor of 10. Ranks 2 and 1 sum to 3, giving 9,
            // which is raised to 10. Ranks 3, 3 and 1 give 21.
            event.setCost(Math.max(10, merged.values().stream().mapToInt(Integer::intValue).sum() * 3));
        }
        event.setMaterialCost(1);
        event.setOutput(output);
        return true;
    }

    private static Map<Enchantment, Integer> merge(Map<Enchantment, Integer> left,
                                                   Map<Enchantment, Integer> right) {
        Map<Enchantment, Integer> merged = new HashMap<>(left);
        // Equal ranks combine to one rank higher, capped at the enchantment's m_6586_ value.
        // Unequal ranks keep the larger. So 2 and 2 make 3, while 1 and 3 stay 3.
        right.forEach((enchantment, rank) -> merged.merge(enchantment, rank, (a, b) ->
                a.equals(b) ? Math.min(enchantment.m_6586_(), a + 1) : Math.max(a, b)));
        return merged;
    }
}
