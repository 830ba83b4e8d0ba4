/*
 * Runs at the highest priority on anvil updates and turns the four diamond armor component
 * enchantments into Flawless. When both stacks carry the same enchantment, the merge keeps the
 * higher level, and equal levels never step up. Once two or more components appear, anything other
 * than two books carrying only components is cancelled. When all four components reach level 3,
 * the output is a single Flawless level; otherwise it is the merged map. Each branch sits behind a
 * BlackworkAnvilEvents gate.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.registry.DiamondArmorEnchantments;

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
public final class FlawlessAnvilEvents {
    private static final Set<Enchantment> COMPONENTS = Set.of(
        DiamondArmorEnchantments.CRYSTAL_FOCUS, DiamondArmorEnchantments.CRYSTALHEART,
        DiamondArmorEnchantments.REFINED, DiamondArmorEnchantments.UNBLEMISHED);

    private FlawlessAnvilEvents() {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void forge(AnvilUpdateEvent event) {
        Map<Enchantment, Integer> merged = new HashMap<>(EnchantmentHelper.m_44831_(event.getLeft()));
        EnchantmentHelper.m_44831_(event.getRight())
            .forEach((enchantment, level) -> merged.merge(enchantment, level, Math::max));
        long present = merged.keySet().stream().filter(COMPONENTS::contains).count();
        // With no component or just one, the event is left to other handlers.
        if (present < 2) return;
        if (!(event.getLeft().m_41720_() instanceof EnchantedBookItem)
            || !(event.getRight().m_41720_() instanceof EnchantedBookItem)
            || !COMPONENTS.containsAll(merged.keySet())) {
            event.setCanceled(true);
            return;
        }

        ItemStack output = new ItemStack(Items.f_42690_);
        boolean complete = COMPONENTS.stream().allMatch(enchantment -> merged.getOrDefault(enchantment, 0) >= 3);
        if (complete) {
            if (!BlackworkAnvilEvents.requireSecretForge(event)) return;
            EnchantmentHelper.m_44865_(Map.of(DiamondArmorEnchantments.FLAWLESS, 1), output);
            event.setCost(48);
        } else {
            if (!BlackworkAnvilEvents.requireSecretAssembly(event)) return;
            EnchantmentHelper.m_44865_(merged, output);
            // The cost is twice the total of all levels, with a floor of 12. Refined 2 with
            // Unblemished 3 sums to 5, which doubles to 10 and rises to 12.
            event.setCost(Math.max(12, merged.values().stream().mapToInt(Integer::intValue).sum() * 2));
        }
        event.setMaterialCost(1);
        event.setOutput(output);
    }
}
