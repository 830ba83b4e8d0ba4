/*
 * Adds an anvil recipe that raises the Stick enchantment by one level. It needs two items with the
 * same Stick level below the maximum, and they must be the same item or both enchanted books.
 * Higher target levels need a higher Blackwork level, looked up through
 * WorkstationPlacementEvents. A player who passes the m_150110_() flag check counts as level 4.
 * The output is a single copy of the left item that keeps its other enchantments.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StickLadderAnvilEvents {
    private StickLadderAnvilEvents() {}

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void combine(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();
        if (left.m_41619_() || right.m_41619_()) return;

        int leftLevel = EnchantmentHelper.m_44831_(left).getOrDefault(ModEnchantments.STICK.get(), 0);
        int rightLevel = EnchantmentHelper.m_44831_(right).getOrDefault(ModEnchantments.STICK.get(), 0);
        // Unequal levels, a missing Stick level or one already at maximum fall through, leaving
        // the anvil's default handling in place.
        if (leftLevel <= 0 || leftLevel != rightLevel || leftLevel >= ModEnchantments.STICK.get().m_6586_()) return;
        boolean same = left.m_41720_() == right.m_41720_();
        boolean books = left.m_41720_() instanceof EnchantedBookItem && right.m_41720_() instanceof EnchantedBookItem;
        if (!same && !books) return;
        int next = leftLevel + 1;
        int esoteric = requiredEsoteric(next);
        int current = event.getPlayer().m_150110_().f_35937_ ? 4 :
                WorkstationPlacementEvents.level(event.getPlayer(), ModEnchantments.BLACKWORK.get());
        // Cancelling removes any anvil result, so an under-levelled player sees no output at all.
        if (current < esoteric) { event.setCanceled(true); return; }

        ItemStack output = left.m_41777_(); output.m_41764_(1);
        Map<Enchantment, Integer> enchants =
                new LinkedHashMap<>(EnchantmentHelper.m_44831_(output));
        enchants.put(ModEnchantments.STICK.get(), next);
        EnchantmentHelper.m_44865_(enchants, output); output.m_41742_(0);
        // One right-hand item is consumed, and the cost is 5 + 2 × next, capped at 39. For
        // example, next 3 costs 11 and next 17 costs 39.
        event.setOutput(output); event.setMaterialCost(1); event.setCost(Math.min(39, 5 + next * 2));
    }

    /**
     * Target levels up to 3 need 0, level 4 needs 1, level 5 needs 2, levels 6 and 7 need 3, and
     * level 8 and above need 4.
     */
    private static int requiredEsoteric(int level) {
        if (level >= 8) return 4;
        if (level >= 6) return 3;
        if (level >= 5) return 2;
        if (level >= 4) return 1;
        return 0;
    }
}
