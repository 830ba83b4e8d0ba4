/*
 * Intercepts anvil updates at highest priority when the two inputs together carry at least two of
 * four component enchantments. Two books holding only components combine into a book with the
 * merged levels. Once all four reach level 3, they combine instead into a book with DREADNOUGHT at
 * level 1. Each path must first pass a check in BlackworkAnvilEvents, and any other input carrying
 * two or more components is canceled.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.registry.NetheriteArmorEnchantments;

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

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DreadnoughtAnvilEvents {
    /**
     * Set.of rejects null and duplicate elements, so these four fields must be distinct and
     * non-null when this class initializes.
     */
    private static final Set<Enchantment> COMPONENTS = Set.of(NetheriteArmorEnchantments.JUGGERNAUT,
            NetheriteArmorEnchantments.BATTLEWORN,
            NetheriteArmorEnchantments.ANVILHEART,
            NetheriteArmorEnchantments.FULL_TILT);

    private DreadnoughtAnvilEvents() {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void forge(AnvilUpdateEvent event) {
        Map<Enchantment, Integer> merged = new HashMap<>(EnchantmentHelper.m_44831_(event.getLeft()));
        // Shared enchantments keep the higher level, so two level-2 inputs stay at level 2.
        EnchantmentHelper.m_44831_(event.getRight()).forEach((enchantment, level) -> merged.merge(enchantment, level, Math::max));
        // With fewer than two components present, the event is left untouched for other handlers.
        if (merged.keySet().stream().filter(COMPONENTS::contains).count() < 2) {
            return;
        }
        if (event.getLeft().m_41720_() instanceof EnchantedBookItem
                && event.getRight().m_41720_() instanceof EnchantedBookItem
                && COMPONENTS.containsAll(merged.keySet())) {
            ItemStack output = new ItemStack(Items.f_42690_);
            // All four must be present at level 3 or higher; a missing one counts as 0 and fails.
            boolean complete = COMPONENTS.stream().allMatch(enchantment -> merged.getOrDefault(enchantment, 0) >= 3);
            if (complete) {
                // If the check fails, the handler returns with no output set and without
                // canceling.
                if (!BlackworkAnvilEvents.requireSecretForge(event)) {
                    return;
                }
                EnchantmentHelper.m_44865_(Map.of(NetheriteArmorEnchantments.DREADNOUGHT, 1), output);
                event.setCost(52);
            } else {
                if (!BlackworkAnvilEvents.requireSecretAssembly(event)) {
                    return;
                }
                EnchantmentHelper.m_44865_(merged, output);
                // The cost is twice the summed levels, but at least 12. For example, JUGGERNAUT 3
                // and BATTLEWORN 2 sum to 5, giving 10, which is raised to 12.
                event.setCost(Math.max(12, merged.values().stream().mapToInt(Integer::intValue).sum() * 2));
            }
            event.setMaterialCost(1);
            event.setOutput(output);
        } else {
            // Canceling blocks the combination, for example a component book applied to a non-book
            // item, or a book that also carries a non-component enchantment.
            event.setCanceled(true);
        }
    }
}
