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
public final class MoosebornAnvilEvents {
    private MoosebornAnvilEvents() {
    }

    @SubscribeEvent
    public static void assemble(AnvilUpdateEvent event) {
        if (!(event.getLeft().m_41720_() instanceof EnchantedBookItem)
                || !(event.getRight().m_41720_() instanceof EnchantedBookItem)) {
            return;
        }
        Map<Enchantment, Integer> merged = merge(
                EnchantmentHelper.m_44831_(event.getLeft()),
                EnchantmentHelper.m_44831_(event.getRight()));
        // With fewer than two components the event stays unchanged, so ordinary book combining is
        // unaffected.
        if (componentCount(merged) < 2) {
            return;
        }
        // A pair with at least two components plus any other enchantment is cancelled outright,
        // which leaves the anvil with no result.
        if (!onlyContainsComponents(merged)) {
            event.setCanceled(true);
            return;
        }
        ItemStack output = new ItemStack(Items.f_42690_);
        if (complete(merged)) {
            // If this check returns false, the handler stops without setting an output or a cost.
            if (!BlackworkAnvilEvents.requireSecretForge(event)) {
                return;
            }
            EnchantmentHelper.m_44865_(
                    Map.of(ModEnchantments.MOOSEBORN.get(), 1),
                    output);
            event.setCost(44);
        } else {
            if (!BlackworkAnvilEvents.requireSecretAssembly(event)) {
                return;
            }
            EnchantmentHelper.m_44865_(merged, output);
            // The cost is twice the summed ranks, with a floor of 8. Topple 2 and Wedge 1 sum to
            // 3, which doubles to 6 and is raised to 8; Topple 3, Wedge 3 and Lumberjack 1 sum to
            // 7, which gives 14.
            event.setCost(Math.max(8, merged.values().stream().mapToInt(Integer::intValue).sum() * 2));
        }
        event.setMaterialCost(1);
        event.setOutput(output);
    }

    /**
     * Starts from the left book's map. Equal ranks combine to one higher, capped at the
     * enchantment's m_6586_, and unequal ranks keep the larger. So Topple 2 with Topple 2 becomes
     * 3 if the cap allows it, and Topple 1 with Topple 3 stays 3.
     */
    private static Map<Enchantment, Integer> merge(Map<Enchantment, Integer> left, Map<Enchantment, Integer> right) {
        Map<Enchantment, Integer> merged = new HashMap<>(left);
        right.forEach((enchantment, rank) -> merged.merge(enchantment, rank, (a, b) -> a.equals(b)
                ? Math.min(enchantment.m_6586_(), a + 1)
                : Math.max(a, b)));
        return merged;
    }

    /**
     * Counts how many distinct component enchantments are present, from 0 to 4, ignoring their
     * ranks.
     */
    private static int componentCount(Map<Enchantment, Integer> map) {
        int count = 0;
        if (map.containsKey(ModEnchantments.VINDICATORS_RAGE.get())) {
            count++;
        }
        if (map.containsKey(ModEnchantments.TOPPLE.get())) {
            count++;
        }
        if (map.containsKey(ModEnchantments.WEDGE.get())) {
            count++;
        }
        if (map.containsKey(ModEnchantments.LUMBERJACK.get())) {
            count++;
        }
        return count;
    }

    private static boolean onlyContainsComponents(Map<Enchantment, Integer> map) {
        Set<Enchantment> allowed = Set.of(
                ModEnchantments.VINDICATORS_RAGE.get(), ModEnchantments.TOPPLE.get(),
                ModEnchantments.WEDGE.get(), ModEnchantments.LUMBERJACK.get());
        return allowed.containsAll(map.keySet());
    }

    /**
     * Topple and Wedge must reach 3, while Vindicator's Rage and Lumberjack only need to be
     * present. Because merge raises equal ranks by just one, reaching 3 can take several anvil
     * passes.
     */
    private static boolean complete(Map<Enchantment, Integer> map) {
        return map.getOrDefault(ModEnchantments.VINDICATORS_RAGE.get(), 0) >= 1
                && map.getOrDefault(ModEnchantments.TOPPLE.get(), 0) >= 3
                && map.getOrDefault(ModEnchantments.WEDGE.get(), 0) >= 3
                && map.getOrDefault(ModEnchantments.LUMBERJACK.get(), 0) >= 1;
    }
}
