/*
 * Handles anvil updates where both inputs are enchanted books and fuses enchantments from three
 * fixed part sets. The levels on both books are merged; if any part of a set is present, every
 * offered enchantment must belong to that one set, or the anvil is cancelled. A complete set at
 * the required levels yields a single level-1 fused enchantment, gated by
 * BlackworkAnvilEvents.requireSecretForge. A partial set yields a book with the merged levels,
 * gated by requireSecretAssembly. Books holding no part enchantments are left untouched.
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
public final class VehicleFusionAnvilEvents {
    private VehicleFusionAnvilEvents() {}

    @SubscribeEvent
    public static void fuse(AnvilUpdateEvent event) {
        if (!(event.getLeft().m_41720_() instanceof EnchantedBookItem) || !(event.getRight().m_41720_() instanceof EnchantedBookItem)) return;

        // Books holding Ironkeel 2 and Ironkeel 2 merge to Ironkeel 3, subject to that
        // enchantment's m_6586_ cap.
        Map<Enchantment, Integer> offered = merge(EnchantmentHelper.m_44831_(event.getLeft()), EnchantmentHelper.m_44831_(event.getRight()));

        Set<Enchantment> leviathan = leviathanParts();
        Set<Enchantment> serpent = serpentParts();
        Set<Enchantment> redline = redlineParts();
        boolean intendsLeviathan = intersects(offered, leviathan);
        boolean intendsSerpent = intersects(offered, serpent);
        boolean intendsRedline = intersects(offered, redline);
        if (!intendsLeviathan && !intendsSerpent && !intendsRedline) return;
        // Past the next check only one flag can be true, and this chain picks its set.
        Set<Enchantment> tree = intendsLeviathan ? leviathan : intendsSerpent ? serpent : redline;
        long trees = (intendsLeviathan ? 1 : 0) + (intendsSerpent ? 1 : 0) + (intendsRedline ? 1 : 0);
        // Mixing parts of different trees, or adding foreign enchantments, blocks the anvil
        if (trees > 1 || !tree.containsAll(offered.keySet())) {
            event.setCanceled(true);
            return;
        }

        // A new Items.f_42690_ stack receives the result, so neither input stack is modified.
        ItemStack output = new ItemStack(Items.f_42690_);
        if (completeLeviathan(offered)) {
            // When the gate returns false the handler returns without setting an output or a cost.
            if (!BlackworkAnvilEvents.requireSecretForge(event)) return;
            EnchantmentHelper.m_44865_(Map.of(ModEnchantments.LEVIATHAN.get(), 1), output);
            event.setCost(34);
        } else if (completeSerpent(offered)) {
            if (!BlackworkAnvilEvents.requireSecretForge(event)) return;
            EnchantmentHelper.m_44865_(Map.of(ModEnchantments.IRON_SERPENT.get(), 1), output);
            event.setCost(38);
        } else if (completeRedline(offered)) {
            if (!BlackworkAnvilEvents.requireSecretForge(event)) return;
            EnchantmentHelper.m_44865_(Map.of(ModEnchantments.REDLINE.get(), 1), output);
            event.setCost(36);
        } else {
            if (!BlackworkAnvilEvents.requireSecretAssembly(event)) return;
            EnchantmentHelper.m_44865_(offered, output);
            // The cost is twice the sum of levels with a minimum of 6: levels 3 and 2 give 10, and
            // a single level 1 gives 6.
            event.setCost(Math.max(6, offered.values().stream().mapToInt(Integer::intValue).sum() * 2));
        }
        // One item is taken from the right-hand slot.
        event.setMaterialCost(1);
        event.setOutput(output);
    }

    private static Map<Enchantment, Integer> merge(Map<Enchantment, Integer> left, Map<Enchantment, Integer> right) {
        Map<Enchantment, Integer> merged = new HashMap<>(left);
        // Equal levels combine to one level higher, capped by m_6586_, and unequal levels keep the
        // higher one: 2 and 2 give 3, 3 and 1 give 3.
        right.forEach((enchantment, incoming) -> merged.merge(enchantment, incoming, (current, next) -> current.equals(next)
                ? Math.min(enchantment.m_6586_(), current + 1)
                : Math.max(current, next)));
        return merged;
    }

    private static boolean intersects(Map<Enchantment, Integer> levels, Set<Enchantment> parts) {
        return levels.keySet().stream().anyMatch(parts::contains);
    }

    /**
     * A new set is built on each call from the registry suppliers.
     */
    private static Set<Enchantment> leviathanParts() {
        return Set.of(
                ModEnchantments.WAKEGLIDE.get(),
                ModEnchantments.IRONKEEL.get(),
                ModEnchantments.RAMMING_SPEED.get(),
                ModEnchantments.NETHERWAKE.get(),
                ModEnchantments.DEEP_LANTERN.get()
        );
    }

    private static Set<Enchantment> serpentParts() {
        return Set.of(
                ModEnchantments.OVERCLOCK_CART.get(),
                ModEnchantments.MOMENTUM_CART.get(),
                ModEnchantments.COUPLING.get(),
                ModEnchantments.CONDUCTOR.get(),
                ModEnchantments.LIVE_RAIL.get(),
                ModEnchantments.SMOKESTACK.get()
        );
    }

    private static Set<Enchantment> redlineParts() {
        return Set.of(
                ModEnchantments.TAILWIND.get(),
                ModEnchantments.AERODYNAMIC.get(),
                ModEnchantments.AFTERBURNER.get(),
                ModEnchantments.STORMWING.get(),
                ModEnchantments.AIRBAGS.get()
        );
    }

    private static boolean completeLeviathan(Map<Enchantment, Integer> levels) {
        // A missing part reads as 0 and fails the check, so every part must be present at or above
        // its threshold.
        return levels.getOrDefault(ModEnchantments.WAKEGLIDE.get(), 0) >= 3
                && levels.getOrDefault(ModEnchantments.IRONKEEL.get(), 0) >= 3
                && levels.getOrDefault(ModEnchantments.RAMMING_SPEED.get(), 0) >= 3
                && levels.getOrDefault(ModEnchantments.NETHERWAKE.get(), 0) >= 2
                && levels.getOrDefault(ModEnchantments.DEEP_LANTERN.get(), 0) >= 1;
    }

    private static boolean completeSerpent(Map<Enchantment, Integer> levels) {
        // Conductor and Live Rail need only level 1; every other part needs level 3.
        return levels.getOrDefault(ModEnchantments.OVERCLOCK_CART.get(), 0) >= 3
                && levels.getOrDefault(ModEnchantments.MOMENTUM_CART.get(), 0) >= 3
                && levels.getOrDefault(ModEnchantments.COUPLING.get(), 0) >= 3
                && levels.getOrDefault(ModEnchantments.CONDUCTOR.get(), 0) >= 1
                && levels.getOrDefault(ModEnchantments.LIVE_RAIL.get(), 0) >= 1
                && levels.getOrDefault(ModEnchantments.SMOKESTACK.get(), 0) >= 3;
    }

    private static boolean completeRedline(Map<Enchantment, Integer> levels) {
        // Airbags needs only level 1; the other four parts need level 3.
        return levels.getOrDefault(ModEnchantments.TAILWIND.get(), 0) >= 3
                && levels.getOrDefault(ModEnchantments.AERODYNAMIC.get(), 0) >= 3
                && levels.getOrDefault(ModEnchantments.AFTERBURNER.get(), 0) >= 3
                && levels.getOrDefault(ModEnchantments.STORMWING.get(), 0) >= 3
                && levels.getOrDefault(ModEnchantments.AIRBAGS.get(), 0) >= 1;
    }
}
