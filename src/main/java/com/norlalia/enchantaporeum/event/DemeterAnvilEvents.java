/*
 * Runs first on every anvil update. It merges both inputs' enchantments, and once two or more of
 * GREEN_THUMB, BOUNTIFUL, CULTIVATOR and SPRINGTIDE are present it either builds an enchanted-book
 * result or cancels. Two books holding only those enchantments produce a DEMETER book for 40
 * levels when all four reach level 3, behind requireSecretForge. Otherwise they produce a merged
 * book behind requireSecretAssembly, and any other input pair is cancelled.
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
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid="enchantaporeum")
public final class DemeterAnvilEvents {
    private DemeterAnvilEvents() {}

    @SubscribeEvent(priority=EventPriority.HIGHEST)
    public static void forge(AnvilUpdateEvent event) {
        Map<Enchantment,Integer> combined = merge(EnchantmentHelper.m_44831_(event.getLeft()),EnchantmentHelper.m_44831_(event.getRight()));
        if (count(combined)<2) return;
        if (event.getLeft().m_41720_() instanceof EnchantedBookItem && event.getRight().m_41720_() instanceof EnchantedBookItem && only(combined)) {
            ItemStack out = new ItemStack(Items.f_42690_);
            if (complete(combined)) {
                if (!BlackworkAnvilEvents.requireSecretForge(event)) return;
                EnchantmentHelper.m_44865_(Map.of(ModEnchantments.DEMETER.get(),1),out);
                event.setCost(40);
            } else {
                if (!BlackworkAnvilEvents.requireSecretAssembly(event)) return;
                EnchantmentHelper.m_44865_(combined,out);
                // Cost is twice the sum of merged levels, at least 10: levels 2 and 3 give 10.
                event.setCost(Math.max(10,combined.values().stream().mapToInt(Integer::intValue).sum()*2));
            }
            event.setMaterialCost(1);
            event.setOutput(out);
            return;
        }
        event.setCanceled(true);
    }

    private static Map<Enchantment,Integer> merge(Map<Enchantment,Integer> left, Map<Enchantment,Integer> right) {
        Map<Enchantment,Integer> out = new HashMap<>(left);
        // Equal levels rise by one, capped at the enchantment's maximum, and unequal levels keep
        // the higher one: 2 and 2 give 3, 2 and 3 give 3.
        right.forEach((e,l)->out.merge(e,l,(a,b)->a.equals(b)?Math.min(e.m_6586_(),a+1):Math.max(a,b)));
        return out;
    }
    /**
     * Counts how many of the four enchantments are present, whatever their levels.
     */
    private static int count(Map<Enchantment,Integer> m){int n=0;if(m.containsKey(ModEnchantments.GREEN_THUMB.get()))n++;if(m.containsKey(ModEnchantments.BOUNTIFUL.get()))n++;if(m.containsKey(ModEnchantments.CULTIVATOR.get()))n++;if(m.containsKey(ModEnchantments.SPRINGTIDE.get()))n++;return n;} 
    /**
     * True when no enchantment outside the four is present; the count guard in forge rules out an
     * empty map.
     */
    private static boolean only(Map<Enchantment,Integer> m){return Set.of(ModEnchantments.GREEN_THUMB.get(),ModEnchantments.BOUNTIFUL.get(),ModEnchantments.CULTIVATOR.get(),ModEnchantments.SPRINGTIDE.get()).containsAll(m.keySet());}
    /**
     * An enchantment that is absent counts as 0, so all four must be present at level 3 or higher.
     */
    private static boolean complete(Map<Enchantment,Integer> m){return m.getOrDefault(ModEnchantments.GREEN_THUMB.get(),0)>=3&&m.getOrDefault(ModEnchantments.BOUNTIFUL.get(),0)>=3&&m.getOrDefault(ModEnchantments.CULTIVATOR.get(),0)>=3&&m.getOrDefault(ModEnchantments.SPRINGTIDE.get(),0)>=3;}
}
