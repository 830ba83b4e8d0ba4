/*
 * Lets Sniper and Swiftflight meet only on enchanted books at the anvil. A bow-like item plus a
 * book whose merged enchantments would hold both is cancelled. Two books holding the pair may
 * carry only the four Railgun components: a set meeting every isCompleteRecipe threshold yields
 * Railgun 1 behind requireSecretForge, and a partial set yields its merged enchantments behind
 * requireSecretAssembly.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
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
public final class RailgunAnvilEvents {
    private RailgunAnvilEvents() {
    }

    @SubscribeEvent
    public static void combineSecretBook(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();
        // Read once and reused by both merge calls below.
        Map<Enchantment, Integer> rightEnchantments = EnchantmentHelper.m_44831_(right);
        if (WeaponCompatibility.isBowLike(left)
                && right.m_41720_() instanceof EnchantedBookItem
                && containsLockedPair(merge(EnchantmentHelper.m_44831_(left), rightEnchantments))) {
            event.setCanceled(true);
            return;
        }
        if (!(left.m_41720_() instanceof EnchantedBookItem)
                || !(right.m_41720_() instanceof EnchantedBookItem)) {
            return;
        }

        Map<Enchantment, Integer> merged = merge(EnchantmentHelper.m_44831_(left), rightEnchantments);
        if (!containsLockedPair(merged)) {
            return;
        }
        // Any enchantment outside the four components cancels the combine instead of falling
        // through to the normal anvil result.
        if (!onlyContainsRailgunComponents(merged)) {
            event.setCanceled(true);
            return;
        }

        ItemStack output = new ItemStack(Items.f_42690_);
        if (isCompleteRecipe(merged)) {
            // On false no output is set here and the event is left as the helper made it.
            if (!BlackworkAnvilEvents.requireSecretForge(event)) {
                return;
            }
            // Only Railgun at level 1 is written; the component enchantments are not copied onto
            // the result.
            EnchantmentHelper.m_44865_(Map.of(ModEnchantments.RAILGUN.get(), 1), output);
            event.setCost(30);
        } else {
            if (!BlackworkAnvilEvents.requireSecretAssembly(event)) {
                return;
            }
            EnchantmentHelper.m_44865_(merged, output);
            // Twice the summed levels, at least 4: Sniper 1 and Swiftflight 2 sum to 3 and cost 6.
            event.setCost(Math.max(4, merged.values().stream().mapToInt(Integer::intValue).sum() * 2));
        }
        // One item is taken from the right slot for either result.
        event.setMaterialCost(1);
        event.setOutput(output);
    }

    /**
     * Works on a copy of left. Equal levels rise by one, capped at enchantment.m_6586_(); unequal
     * levels keep the higher, so 2 with 2 gives 3 if the cap allows, and 2 with 3 gives 3.
     */
    private static Map<Enchantment, Integer> merge(Map<Enchantment, Integer> left, Map<Enchantment, Integer> right) {
        Map<Enchantment, Integer> merged = new HashMap<>(left);
        right.forEach((enchantment, rightLevel) -> merged.merge(enchantment, rightLevel, (leftLevel, incomingLevel) -> leftLevel.equals(incomingLevel)
                ? Math.min(enchantment.m_6586_(), leftLevel + 1)
                : Math.max(leftLevel, incomingLevel)));
        return merged;
    }

    /**
     * Either enchantment alone is left to the normal anvil.
     */
    private static boolean containsLockedPair(Map<Enchantment, Integer> enchantments) {
        return enchantments.containsKey(ModEnchantments.SNIPER.get())
                && enchantments.containsKey(ModEnchantments.SWIFTFLIGHT.get());
    }

    private static boolean onlyContainsRailgunComponents(Map<Enchantment, Integer> enchantments) {
        Set<Enchantment> allowed = Set.of(ModEnchantments.SNIPER.get(), ModEnchantments.SWIFTFLIGHT.get(),
                ModEnchantments.SONIC_RUPTURE.get(), ModEnchantments.OVERLOAD.get());
        return allowed.containsAll(enchantments.keySet());
    }

    /**
     * Missing enchantments count as 0 and fail; levels above a threshold also pass.
     */
    private static boolean isCompleteRecipe(Map<Enchantment, Integer> enchantments) {
        return enchantments.getOrDefault(ModEnchantments.SNIPER.get(), 0) >= 1
                && enchantments.getOrDefault(ModEnchantments.SWIFTFLIGHT.get(), 0) >= 3
                && enchantments.getOrDefault(ModEnchantments.SONIC_RUPTURE.get(), 0) >= 3
                && enchantments.getOrDefault(ModEnchantments.OVERLOAD.get(), 0) >= 5;
    }
}
