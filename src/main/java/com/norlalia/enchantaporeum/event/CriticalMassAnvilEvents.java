/*
 * Handles anvil combinations that bring Clusterbomb and Mortar together. The enchantments of both
 * inputs are merged. If the result holds both of them, only two enchanted books with nothing
 * outside four allowed enchantments may combine; any other combination is blocked. A full set
 * forges a single Critical Mass book for 40 levels behind one BlackworkAnvilEvents check. A
 * partial set produces a merged book behind the other check.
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
public final class CriticalMassAnvilEvents {
    private CriticalMassAnvilEvents() {}

    @SubscribeEvent
    public static void assemble(AnvilUpdateEvent event) {
        Map<Enchantment, Integer> left = EnchantmentHelper.m_44831_(event.getLeft());
        Map<Enchantment, Integer> right = EnchantmentHelper.m_44831_(event.getRight());
        Map<Enchantment, Integer> merged = merge(left, right);
        // A combination without both Clusterbomb and Mortar is left alone, so normal anvil
        // handling applies.
        if (!containsLockedPair(merged)) return;
        if (!(event.getLeft().m_41720_() instanceof EnchantedBookItem) ||
                !(event.getRight().m_41720_() instanceof EnchantedBookItem) || !allowed().containsAll(merged.keySet())) {
            // Canceling blocks the anvil completely, so the pair can never go onto a tool or be
            // mixed with other enchantments.
            event.setCanceled(true);
            return;
        }
        ItemStack output = new ItemStack(Items.f_42690_);
        if (complete(merged)) {
            // When the check returns false, the handler returns without setting any output.
            if (!BlackworkAnvilEvents.requireSecretForge(event)) return;
            EnchantmentHelper.m_44865_(Map.of(ModEnchantments.CRITICAL_MASS.get(), 1), output);
            event.setCost(40);
        } else {
            if (!BlackworkAnvilEvents.requireSecretAssembly(event)) return;
            EnchantmentHelper.m_44865_(merged, output);
            // Example: Clusterbomb 2, Mortar 1 and Incendiary 1 add up to 4, which doubles to 8.
            // Levels of 3, 3 and 2 add up to 8, which costs 16. Any sum below 4 still costs the
            // floor of 8.
            event.setCost(Math.max(8, merged.values().stream().mapToInt(Integer::intValue).sum() * 2));
        }
        event.setMaterialCost(1);
        event.setOutput(output);
    }

    private static Map<Enchantment, Integer> merge(Map<Enchantment, Integer> left, Map<Enchantment, Integer> right) {
        Map<Enchantment, Integer> result = new HashMap<>(left);
        right.forEach((enchantment, level) -> result.merge(enchantment, level, (a, b) ->
                a.equals(b) ? Math.min(enchantment.m_6586_(), a + 1) : Math.max(a, b)));
        return result;
    }

    private static boolean containsLockedPair(Map<Enchantment, Integer> map) {
        return map.containsKey(ModEnchantments.CLUSTERBOMB.get()) && map.containsKey(ModEnchantments.MORTAR.get());
    }

    /**
     * These four are the only enchantments allowed in a combination that contains the locked pair.
     */
    private static Set<Enchantment> allowed() {
        return Set.of(ModEnchantments.CLUSTERBOMB.get(), ModEnchantments.MORTAR.get(),
                ModEnchantments.INCENDIARY.get(), ModEnchantments.DRY_FUSE.get());
    }

    /**
     * Since a merge of equal levels raises a level by only one, these levels can be built up
     * through repeated partial assemblies.
     */
    private static boolean complete(Map<Enchantment, Integer> map) {
        return map.getOrDefault(ModEnchantments.CLUSTERBOMB.get(), 0) >= 3 &&
                map.getOrDefault(ModEnchantments.MORTAR.get(), 0) >= 3 &&
                map.getOrDefault(ModEnchantments.INCENDIARY.get(), 0) >= 3 &&
                map.getOrDefault(ModEnchantments.DRY_FUSE.get(), 0) >= 1;
    }
}
