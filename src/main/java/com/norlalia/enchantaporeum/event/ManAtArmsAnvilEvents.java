/*
 * Handles anvil pairs that contain at least two of the four component enchantments, merging left
 * and right enchantments and keeping the higher level of each. Such pairs are cancelled unless
 * both inputs are enchanted books holding nothing but components. When all four components reach
 * level 3, the secret-forge check from BlackworkAnvilEvents gates turning them into one
 * MAN_AT_ARMS book for 42 levels. Otherwise the assembly check gates a single book carrying the
 * merged levels.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.registry.IronArmorEnchantments;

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
public final class ManAtArmsAnvilEvents {
    private static final Set<Enchantment> COMPONENTS = Set.of(
            IronArmorEnchantments.VANGUARD, IronArmorEnchantments.BRACEWORK,
            IronArmorEnchantments.GARRISON, IronArmorEnchantments.FIELD_REPAIR);

    private ManAtArmsAnvilEvents() {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void forge(AnvilUpdateEvent event) {
        Map<Enchantment, Integer> merged = new HashMap<>(EnchantmentHelper.m_44831_(event.getLeft()));
        EnchantmentHelper.m_44831_(event.getRight()).forEach((enchantment, level) ->
                merged.merge(enchantment, level, Math::max));
        // Counts distinct components across both inputs; for example, VANGUARD on the left and
        // BRACEWORK on the right make 2, so the handler goes on.
        if (merged.keySet().stream().filter(COMPONENTS::contains).count() < 2L) {
            return;
        }
        // Any other enchantment in either input, or a non-book input, blocks the whole combination
        // instead of letting the normal anvil result through.
        if (!(event.getLeft().m_41720_() instanceof EnchantedBookItem)
                || !(event.getRight().m_41720_() instanceof EnchantedBookItem)
                || !COMPONENTS.containsAll(merged.keySet())) {
            event.setCanceled(true);
            return;
        }

        ItemStack output = new ItemStack(Items.f_42690_);
        boolean complete = COMPONENTS.stream().allMatch(enchantment ->
                merged.getOrDefault(enchantment, 0) >= 3);
        if (complete) {
            // When the check returns false, this handler stops without setting any output or cost.
            if (!BlackworkAnvilEvents.requireSecretForge(event)) {
                return;
            }
            EnchantmentHelper.m_44865_(Map.of(IronArmorEnchantments.MAN_AT_ARMS, 1), output);
            event.setCost(42);
        } else {
            if (!BlackworkAnvilEvents.requireSecretAssembly(event)) {
                return;
            }
            EnchantmentHelper.m_44865_(merged, output);
            // The cost is twice the sum of the merged levels with a floor of 12; for example,
            // levels 3, 2 and 1 give 12, and levels 3, 3, 3 and 2 give 22.
            event.setCost(Math.max(12, merged.values().stream().mapToInt(Integer::intValue).sum() * 2));
        }
        // Only one item is taken from the right slot.
        event.setMaterialCost(1);
        event.setOutput(output);
    }
}
