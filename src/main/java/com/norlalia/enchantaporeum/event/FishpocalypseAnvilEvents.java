/*
 * Handles anvil updates that involve the locked enchantment pairs, Splinter with Repulsion or
 * Seeking with Clownfish. The enchantment maps of both stacks are merged first. If either input is
 * not an EnchantedBookItem, a locked pair cancels the event and anything else is left alone. Two
 * books holding a pair and only the four ingredient enchantments yield a new stack: a single
 * Codaclysm level once every ingredient reaches its threshold, otherwise the merged map. Each
 * branch first passes the matching BlackworkAnvilEvents gate and returns without setting an output
 * if it fails.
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
public final class FishpocalypseAnvilEvents {
    private FishpocalypseAnvilEvents() {
    }

    @SubscribeEvent
    public static void combineSecretBook(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();
        // The merge runs before the book check so the locked-pair test covers non-book items too.
        Map<Enchantment, Integer> merged = merge(EnchantmentHelper.m_44831_(left), EnchantmentHelper.m_44831_(right));
        if (!(left.m_41720_() instanceof EnchantedBookItem) || !(right.m_41720_() instanceof EnchantedBookItem)) {
            if (containsLockedPair(merged)) {
                // Cancelling here stops a locked pair from being combined onto any non-book item.
                event.setCanceled(true);
            }
            return;
        }
        if (!containsLockedPair(merged)) {
            // Books without a locked pair are left for other handlers.
            return;
        }
        if (!onlyContainsIngredients(merged)) {
            // Any enchantment outside the four ingredients, even beside a valid pair, blocks the
            // combination.
            event.setCanceled(true);
            return;
        }

        ItemStack output = new ItemStack(Items.f_42690_);
        if (isComplete(merged)) {
            if (!BlackworkAnvilEvents.requireSecretForge(event)) return;
            EnchantmentHelper.m_44865_(Map.of(ModEnchantments.CODACLYSM.get(), 1), output);
            event.setCost(35);
        } else {
            if (!BlackworkAnvilEvents.requireSecretAssembly(event)) return;
            EnchantmentHelper.m_44865_(merged, output);
            // The cost is twice the total of all levels, with a floor of 6. Splinter 2 and
            // Repulsion 2 sum to 4 and cost 8, while Splinter 1 and Repulsion 1 sum to 2, giving
            // 4, which rises to 6.
            event.setCost(Math.max(6, merged.values().stream().mapToInt(Integer::intValue).sum() * 2));
        }
        // Only one item is consumed from the right slot.
        event.setMaterialCost(1);
        event.setOutput(output);
    }

    // Equal levels step up by one (capped at the max level); otherwise the higher level wins.
    private static Map<Enchantment, Integer> merge(Map<Enchantment, Integer> left, Map<Enchantment, Integer> right) {
        Map<Enchantment, Integer> merged = new HashMap<>(left);
        // Keys present only on the right are copied at their own level. Left 2 and right 2 give 3
        // unless m_6586_ is below 3, and left 3 and right 1 give 3.
        right.forEach((enchantment, rightLevel) -> merged.merge(enchantment, rightLevel, (leftLevel, incomingLevel) ->
            leftLevel.equals(incomingLevel)
                ? Math.min(enchantment.m_6586_(), leftLevel + 1)
                : Math.max(leftLevel, incomingLevel)));
        return merged;
    }

    private static boolean containsLockedPair(Map<Enchantment, Integer> enchantments) {
        return (enchantments.containsKey(ModEnchantments.SPLINTER.get())
            && enchantments.containsKey(ModEnchantments.REPULSION.get()))
            || (enchantments.containsKey(ModEnchantments.SEEKING.get())
            && enchantments.containsKey(ModEnchantments.CLOWNFISH.get()));
    }

    private static boolean onlyContainsIngredients(Map<Enchantment, Integer> enchantments) {
        Set<Enchantment> allowed = Set.of(ModEnchantments.SPLINTER.get(), ModEnchantments.REPULSION.get(),
            ModEnchantments.CLOWNFISH.get(), ModEnchantments.SEEKING.get());
        // An empty map would pass, but callers only reach this after a locked pair was found.
        return allowed.containsAll(enchantments.keySet());
    }

    private static boolean isComplete(Map<Enchantment, Integer> enchantments) {
        // A missing enchantment counts as 0, so all four are required, at thresholds of 3, 4, 5
        // and 3.
        return enchantments.getOrDefault(ModEnchantments.SPLINTER.get(), 0) >= 3
            && enchantments.getOrDefault(ModEnchantments.REPULSION.get(), 0) >= 4
            && enchantments.getOrDefault(ModEnchantments.CLOWNFISH.get(), 0) >= 5
            && enchantments.getOrDefault(ModEnchantments.SEEKING.get(), 0) >= 3;
    }
}
