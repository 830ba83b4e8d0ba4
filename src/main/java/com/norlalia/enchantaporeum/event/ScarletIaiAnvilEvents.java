/*
 * Lets an anvil combine two enchanted books into one Scarlet Iai item when their merged
 * enchantments are exactly the four components, each at rank 3 or more. forge reads both books,
 * combines their maps with merge, and checks the result with complete and onlyComponents. Only
 * then does it call BlackworkAnvilEvents.requireSecretForge, before setting the output and the
 * costs.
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
public final class ScarletIaiAnvilEvents {
    private ScarletIaiAnvilEvents() {
    }

    @SubscribeEvent
    public static void forge(AnvilUpdateEvent event) {
        // If either slot holds anything other than an enchanted book, the event is left untouched.
        if (!(event.getLeft().m_41720_() instanceof EnchantedBookItem)
                || !(event.getRight().m_41720_() instanceof EnchantedBookItem)) {
            return;
        }

        Map<Enchantment, Integer> merged = merge(EnchantmentHelper.m_44831_(event.getLeft()),
                EnchantmentHelper.m_44831_(event.getRight()));
        // complete needs all four enchantments at 3 or higher, and onlyComponents rejects any
        // other enchantment. So Riposte III, Flurry III, Crosscut III and Afterimage III plus any
        // fifth enchantment produce nothing.
        if (!complete(merged) || !onlyComponents(merged)) {
            return;
        }
        // This check runs only after the enchantment checks pass; when it returns false, no output
        // is set.
        if (!BlackworkAnvilEvents.requireSecretForge(event)) {
            return;
        }

        ItemStack output = new ItemStack(Items.f_42690_);
        EnchantmentHelper.m_44865_(Map.of(ModEnchantments.SCARLET_IAI.get(), 1), output);
        // One right-hand item is consumed, and the level cost is fixed at 48 whatever the ranks
        // are.
        event.setMaterialCost(1);
        event.setCost(48);
        event.setOutput(output);
    }

    // Equal ranks combine into the next rank (capped at the maximum level); otherwise the higher rank wins.
    private static Map<Enchantment, Integer> merge(Map<Enchantment, Integer> left,
                                                   Map<Enchantment, Integer> right) {
        // Copies left so that the map read from the left book is not changed. For example, Riposte
        // II on both sides gives III if m_6586_ allows it, while III against II keeps III.
        Map<Enchantment, Integer> merged = new HashMap<>(left);
        right.forEach((enchantment, rank) -> merged.merge(enchantment, rank,
                (existing, incoming) -> existing.equals(incoming)
                        ? Math.min(enchantment.m_6586_(), existing + 1)
                        : Math.max(existing, incoming)));
        return merged;
    }

    private static boolean onlyComponents(Map<Enchantment, Integer> map) {
        Set<Enchantment> allowed = Set.of(ModEnchantments.RIPOSTE.get(),
                ModEnchantments.FLURRY.get(), ModEnchantments.CROSSCUT.get(),
                ModEnchantments.AFTERIMAGE.get());
        // An empty map passes this test, but forge checks complete first, which rejects it.
        return allowed.containsAll(map.keySet());
    }

    private static boolean complete(Map<Enchantment, Integer> map) {
        return map.getOrDefault(ModEnchantments.RIPOSTE.get(), 0) >= 3
                && map.getOrDefault(ModEnchantments.FLURRY.get(), 0) >= 3
                && map.getOrDefault(ModEnchantments.CROSSCUT.get(), 0) >= 3
                && map.getOrDefault(ModEnchantments.AFTERIMAGE.get(), 0) >= 3;
    }
}
