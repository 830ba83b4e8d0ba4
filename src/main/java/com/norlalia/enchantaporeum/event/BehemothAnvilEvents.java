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
public final class BehemothAnvilEvents {
    private BehemothAnvilEvents() {
    }

    @SubscribeEvent
    public static void assemble(AnvilUpdateEvent event) {
        Map<Enchantment, Integer> result = merge(EnchantmentHelper.m_44831_(event.getLeft()), EnchantmentHelper.m_44831_(event.getRight()));
        // With fewer than two of the five present, the handler returns without cancelling, leaving
        // the anvil to its usual handling.
        if (ingredientCount(result) < 2) return;

        // Any pair that reaches two of the five but is not book plus book, or brings in another
        // enchantment, is cancelled so nothing is produced.
        if (!(event.getLeft().m_41720_() instanceof EnchantedBookItem) || !(event.getRight().m_41720_() instanceof EnchantedBookItem) || !allowed().containsAll(result.keySet())) {
            event.setCanceled(true);
            return;
        }

        ItemStack output = new ItemStack(Items.f_42690_);
        if (complete(result)) {
            // When the BlackworkAnvilEvents check returns false, the handler stops without setting
            // an output.
            if (!BlackworkAnvilEvents.requireSecretForge(event)) return;
            EnchantmentHelper.m_44865_(Map.of(ModEnchantments.BEHEMOTH.get(), 1), output);
            event.setCost(40);
        } else {
            if (!BlackworkAnvilEvents.requireSecretAssembly(event)) return;
            EnchantmentHelper.m_44865_(result, output);
            // The cost is twice the sum of the merged levels, with a minimum of 10. For example,
            // levels 3, 2 and 1 sum to 6 and cost 12, while 3 and 1 cost 10.
            event.setCost(Math.max(10, result.values().stream().mapToInt(Integer::intValue).sum() * 2));
        }
        event.setMaterialCost(1);
        event.setOutput(output);
    }

    private static Map<Enchantment, Integer> merge(Map<Enchantment, Integer> a, Map<Enchantment, Integer> b) {
        Map<Enchantment, Integer> result = new HashMap<>(a);
        // Equal levels combine to one level higher, capped by enchantment.m_6586_(), and unequal
        // levels keep the higher one. Two level 2 books give 3 if the cap allows, and 2 with 3
        // gives 3.
        b.forEach((enchantment, level) -> result.merge(enchantment, level, (left, right) -> left.equals(right) ? Math.min(enchantment.m_6586_(), left + 1) : Math.max(left, right)));
        return result;
    }

    private static int ingredientCount(Map<Enchantment, Integer> result) {
        int count = 0;
        // Counts which of the five are present, not their levels.
        for (Enchantment enchantment : allowed()) if (result.containsKey(enchantment)) count++;
        return count;
    }

    private static Set<Enchantment> allowed() {
        return Set.of(ModEnchantments.SADDLEBAGS.get(), ModEnchantments.SUREFOOTED.get(),
                ModEnchantments.TRAILBLAZER.get(), ModEnchantments.SADDLE_LIFELINE.get(),
                ModEnchantments.RETALIATION.get());
    }

    /**
     * Saddlebags, Surefooted, Trailblazer and Retaliation must each reach 3 and Saddle Lifeline 1;
     * any shortfall leads to the combined output instead.
     */
    private static boolean complete(Map<Enchantment, Integer> result) {
        return result.getOrDefault(ModEnchantments.SADDLEBAGS.get(), 0) >= 3
                && result.getOrDefault(ModEnchantments.SUREFOOTED.get(), 0) >= 3
                && result.getOrDefault(ModEnchantments.TRAILBLAZER.get(), 0) >= 3
                && result.getOrDefault(ModEnchantments.SADDLE_LIFELINE.get(), 0) >= 1
                && result.getOrDefault(ModEnchantments.RETALIATION.get(), 0) >= 3;
    }
}
