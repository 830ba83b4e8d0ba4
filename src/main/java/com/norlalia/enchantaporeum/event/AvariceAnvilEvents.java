/*
 * Combines Avarice component enchantments (Gilded Tongue, Ransom, Crownweight, Hazard Pay) at the
 * anvil, running at highest priority before other anvil handlers. Both stacks' enchantments are
 * merged by keeping the higher level. Inputs holding fewer than two components are left alone, and
 * forbidden mixes are cancelled. When all four components reach level 3 the books fuse into a
 * single Avarice book through the secret-forge check. Any other valid pair becomes a combined
 * component book through the secret-assembly check.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.registry.GoldArmorEnchantments;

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
public final class AvariceAnvilEvents {
    private static final Set<Enchantment> COMPONENTS = Set.of(
            GoldArmorEnchantments.GILDED_TONGUE,
            GoldArmorEnchantments.RANSOM,
            GoldArmorEnchantments.CROWNWEIGHT,
            GoldArmorEnchantments.HAZARD_PAY);

    private AvariceAnvilEvents() {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void forge(AnvilUpdateEvent event) {
        // Copies the left stack's enchantments into a mutable map and merges the right stack's in,
        // keeping the higher level per enchantment rather than adding levels: Ransom 3 on the left
        // and Ransom 2 on the right gives Ransom 3, so a level is never raised past the highest
        // input.
        Map<Enchantment, Integer> merged = new HashMap<>(EnchantmentHelper.m_44831_(event.getLeft()));
        EnchantmentHelper.m_44831_(event.getRight()).forEach((enchantment, level) ->
                merged.merge(enchantment, level, Math::max));
        // Fewer than two distinct components means this handler leaves the event untouched for
        // normal anvil handling.
        if (merged.keySet().stream().filter(COMPONENTS::contains).count() < 2L) return;
        // Two or more Avarice components may only be combined book to book, with nothing else mixed in.
        if (!(event.getLeft().m_41720_() instanceof EnchantedBookItem)
                || !(event.getRight().m_41720_() instanceof EnchantedBookItem)
                || !COMPONENTS.containsAll(merged.keySet())) {
            event.setCanceled(true);
            return;
        }
        ItemStack output = new ItemStack(Items.f_42690_);
        boolean complete = COMPONENTS.stream().allMatch(enchantment -> merged.getOrDefault(enchantment, 0) >= 3);
        if (complete) {
            // If the check fails, the method returns without setting any output here.
            if (!BlackworkAnvilEvents.requireSecretForge(event)) return;
            EnchantmentHelper.m_44865_(Map.of(GoldArmorEnchantments.AVARICE, 1), output);
            event.setCost(46);
        } else {
            if (!BlackworkAnvilEvents.requireSecretAssembly(event)) return;
            EnchantmentHelper.m_44865_(merged, output);
            // Cost is twice the sum of merged levels, at least 12: levels 3 and 2 give 10, raised
            // to 12, and levels 3, 3 and 2 give 16.
            event.setCost(Math.max(12, merged.values().stream().mapToInt(Integer::intValue).sum() * 2));
        }
        event.setMaterialCost(1);
        event.setOutput(output);
    }
}
