/*
 * Builds anvil results when two enchanted books are combined toward one of two horse-armor
 * recipes. assemble merges the enchantment-to-level maps of both books through merge and lets
 * recipeFor pick a recipe. It then either rejects the pair, forges the recipe's single result
 * enchantment at level 1, or outputs the merged levels. Both output paths first pass a gate in
 * BlackworkAnvilEvents.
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
public final class HorseArmorAnvilEvents {
    /**
     * Pairs a result enchantment with the enchantments allowed to take part and the minimum level
     * each one requires. complete treats an absent enchantment as level 0, so every required entry
     * must be present at or above its level.
     */
    private record Recipe(Enchantment result, Set<Enchantment> allowed, Map<Enchantment, Integer> required) {
        boolean complete(Map<Enchantment, Integer> levels) { return required.entrySet().stream().allMatch(entry -> levels.getOrDefault(entry.getKey(), 0) >= entry.getValue()); }
    }

    private HorseArmorAnvilEvents() {}

    @SubscribeEvent
    public static void assemble(AnvilUpdateEvent event) {
        // Any other pair of inputs is left to normal anvil handling.
        if (!(event.getLeft().m_41720_() instanceof EnchantedBookItem) || !(event.getRight().m_41720_() instanceof EnchantedBookItem)) return;
        var merged = merge(EnchantmentHelper.m_44831_(event.getLeft()), EnchantmentHelper.m_44831_(event.getRight()));
        Recipe recipe = recipeFor(merged);
        if (recipe == null) return;
        // A pair that matches a recipe but carries any enchantment outside the recipe's allowed
        // set cancels the event instead of falling through.
        if (!recipe.allowed.containsAll(merged.keySet())) { event.setCanceled(true); return; }
        ItemStack output = new ItemStack(Items.f_42690_);
        // Forging needs every required level to be met; otherwise the output carries the merged
        // levels as they are.
        if (recipe.complete(merged)) {
            // When the gate returns false, the handler stops without setting an output.
            if (!BlackworkAnvilEvents.requireSecretForge(event)) return;
            EnchantmentHelper.m_44865_(Map.of(recipe.result, 1), output);
            event.setCost(40);
        } else {
            if (!BlackworkAnvilEvents.requireSecretAssembly(event)) return;
            EnchantmentHelper.m_44865_(merged, output);
            // Cost is twice the sum of the levels, with a floor of 10. Ghost Charge 3, Escort 3
            // and Trojan 1 sum to 7 and cost 14, while two level 2 enchantments sum to 4 and cost
            // 10.
            event.setCost(Math.max(10, merged.values().stream().mapToInt(Integer::intValue).sum() * 2));
        }
        event.setMaterialCost(1); event.setOutput(output);
    }

    /**
     * Both recipes are rebuilt on every call. A recipe is chosen once at least two of its allowed
     * enchantments are present. Wild Hunt is checked first, so a pair holding two of each set
     * selects Wild Hunt and is then canceled by the allowed-set check.
     */
    private static Recipe recipeFor(Map<Enchantment, Integer> merged) {
        Recipe hunt = new Recipe(ModEnchantments.WILD_HUNT.get(), Set.of(ModEnchantments.GHOST_CHARGE.get(), ModEnchantments.ESCORT.get(), ModEnchantments.TROJAN.get(), ModEnchantments.HORSING_AROUND.get()), Map.of(ModEnchantments.GHOST_CHARGE.get(), 3, ModEnchantments.ESCORT.get(), 3, ModEnchantments.TROJAN.get(), 1, ModEnchantments.HORSING_AROUND.get(), 1));
        Recipe bastion = new Recipe(ModEnchantments.PALE_BASTION.get(), Set.of(ModEnchantments.BARDING.get(), ModEnchantments.STABLEHEART.get(), ModEnchantments.SPECTRAL_GUARD.get(), ModEnchantments.REBUFF.get()), Map.of(ModEnchantments.BARDING.get(), 3, ModEnchantments.STABLEHEART.get(), 3, ModEnchantments.SPECTRAL_GUARD.get(), 3, ModEnchantments.REBUFF.get(), 3));
        if (count(merged, hunt.allowed) >= 2) return hunt;
        if (count(merged, bastion.allowed) >= 2) return bastion;
        return null;
    }

    private static int count(Map<Enchantment, Integer> map, Set<Enchantment> allowed) { int count = 0; for (Enchantment enchantment : allowed) if (map.containsKey(enchantment)) count++; return count; }

    /**
     * Starts from a copy of the left map and folds the right map into it. Equal levels rise by
     * one, capped at the enchantment's m_6586_() value, and different levels keep the higher one.
     * So 2 and 2 give 3 if the cap allows, and 1 and 3 give 3.
     */
    private static Map<Enchantment, Integer> merge(Map<Enchantment, Integer> left, Map<Enchantment, Integer> right) {
        Map<Enchantment, Integer> merged = new HashMap<>(left);
        right.forEach((enchantment, level) -> merged.merge(enchantment, level, (existingLevel, incomingLevel) -> existingLevel.equals(incomingLevel) ? Math.min(enchantment.m_6586_(), existingLevel + 1) : Math.max(existingLevel, incomingLevel)));
        return merged;
    }
}
