/*
 * Rewrites the anvil result whenever the two inputs together carry at least two of the four
 * enchantments in COMPONENTS. A mix that includes any other enchantment, or an input that is not
 * an EnchantedBookItem, cancels the event outright. Two pure component books yield either a
 * combined book or, once every component reaches level 3, a single GREYCLOAK book. Each of these
 * outcomes is gated by a BlackworkAnvilEvents check. Highest priority lets it decide these cases
 * before listeners of lower priority run.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.registry.ChainmailArmorEnchantments;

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

@Mod.EventBusSubscriber(modid = "enchantaporeum")
public final class GreycloakAnvilEvents {

    /**
     * The four enchantments whose combination this handler controls; inputs with fewer than two of
     * them fall through untouched.
     */
    private static final Set<Enchantment> COMPONENTS = Set.of(
            ChainmailArmorEnchantments.BOWMANS_FOOTWORK,
            ChainmailArmorEnchantments.CAMOUFLAGE,
            ChainmailArmorEnchantments.TRAILMARK,
            ChainmailArmorEnchantments.KITING
    );

    private GreycloakAnvilEvents() {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void forge(AnvilUpdateEvent event) {
        // Union of both inputs' enchantment maps, keeping the higher level on a clash: left level
        // 2 and right level 3 of the same enchantment give 3.
        Map<Enchantment, Integer> merged = new HashMap<>(EnchantmentHelper.m_44831_(event.getLeft()));

        EnchantmentHelper.m_44831_(event.getRight()).forEach((enchantment, level) ->
                merged.merge(enchantment, level, Math::max));

        // Zero or one distinct component leaves the event as it came.
        if (merged.keySet().stream().filter(COMPONENTS::contains).count() < 2L) {
            return;
        }

        // Two or more components may only be combined as pure component books
        if (!(event.getLeft().m_41720_() instanceof EnchantedBookItem)
                || !(event.getRight().m_41720_() instanceof EnchantedBookItem)
                || !COMPONENTS.containsAll(merged.keySet())) {
            event.setCanceled(true);
            return;
        }

        ItemStack output = new ItemStack(Items.f_42690_);
        // A component missing from the merged map reads as 0, so all four must be present at 3 or
        // above.
        boolean complete = COMPONENTS.stream()
                .allMatch(enchantment -> merged.getOrDefault(enchantment, 0) >= 3);
        if (complete) {
            // A failed check returns before any output or cost is set here.
            if (!BlackworkAnvilEvents.requireSecretForge(event)) {
                return;
            }
            EnchantmentHelper.m_44865_(Map.of(ChainmailArmorEnchantments.GREYCLOAK, 1), output);
            event.setCost(42);
        } else {
            if (!BlackworkAnvilEvents.requireSecretAssembly(event)) {
                return;
            }
            EnchantmentHelper.m_44865_(merged, output);
            // Twice the summed merged levels, floored at 12: levels 2 and 3 sum to 5 and give 10,
            // raised to 12, while 3, 3 and 2 give 16.
            event.setCost(Math.max(12, merged.values().stream().mapToInt(Integer::intValue).sum() * 2));
        }
        event.setMaterialCost(1);
        event.setOutput(output);
    }
}
