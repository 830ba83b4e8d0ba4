/*
 * Controls anvil combinations of the four component enchantments. Both inputs' enchantments are
 * merged by keeping the higher level of each. Once two or more components appear, only two pure
 * component books may combine, and anything else blocks the anvil. If all four reach level 3, the
 * output is a single HOLLOW_KING book behind the BlackworkAnvilEvents forge gate; otherwise the
 * merged book sits behind the assembly gate.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.registry.PumpkinEnchantments;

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
public final class HollowKingAnvilEvents {
    /**
     * Set.of throws on duplicates or nulls, so all four entries must be distinct and non-null when
     * this class loads.
     */
    private static final Set<Enchantment> COMPONENTS = Set.of(
            PumpkinEnchantments.SCARECROW,
            PumpkinEnchantments.GOLEMWRIGHT,
            PumpkinEnchantments.EFFIGY,
            PumpkinEnchantments.BOGEYMAN);

    private HollowKingAnvilEvents() {}

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void forge(AnvilUpdateEvent event) {
        // Math::max keeps the higher level rather than upgrading, so level 2 plus level 2 stays at
        // level 2.
        Map<Enchantment, Integer> merged = new HashMap<>(EnchantmentHelper.m_44831_(event.getLeft()));
        EnchantmentHelper.m_44831_(event.getRight())
                .forEach((enchantment, level) -> merged.merge(enchantment, level, Math::max));
        // With zero or one component the event is left alone, so a single-component book follows
        // normal anvil rules.
        if (merged.keySet().stream().filter(COMPONENTS::contains).count() < 2L) return;
        // Two or more components may only be combined as pure component books
        if (!(event.getLeft().m_41720_() instanceof EnchantedBookItem)
                || !(event.getRight().m_41720_() instanceof EnchantedBookItem)
                || !COMPONENTS.containsAll(merged.keySet())) {
            // Cancelling leaves the anvil with no output.
            event.setCanceled(true);
            return;
        }

        ItemStack output = new ItemStack(Items.f_42690_);
        // Missing components count as 0, so each of the four must reach level 3.
        boolean complete = COMPONENTS.stream().allMatch(enchantment -> merged.getOrDefault(enchantment, 0) >= 3);
        if (complete) {
            // If the gate refuses, the handler returns without setting an output or cost.
            if (!BlackworkAnvilEvents.requireSecretForge(event)) return;
            EnchantmentHelper.m_44865_(Map.of(PumpkinEnchantments.HOLLOW_KING, 1), output);
            event.setCost(48);
        } else {
            if (!BlackworkAnvilEvents.requireSecretAssembly(event)) return;
            EnchantmentHelper.m_44865_(merged, output);
            // Cost is twice the summed levels with a floor of 12, so levels 3, 3 and 2 cost 16,
            // while levels 2 and 2 cost 12.
            event.setCost(Math.max(12, merged.values().stream().mapToInt(Integer::intValue).sum() * 2));
        }
        event.setMaterialCost(1);
        event.setOutput(output);
    }
}
