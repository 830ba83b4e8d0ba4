/*
 * Adds two anvil recipes that raise Kinetic Rebound from 3 to 4. Two level-3 inputs combine into
 * level 4 for a cost of 18, and a level-4 book applies level 4 to a non-book item for a cost of
 * 10. Both recipes copy the left stack, keep its other enchantments and consume one right-hand
 * item. If neither recipe matches, the event is left unchanged.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KineticReboundAnvilEvents {
    private static final int NATURAL_MAX_LEVEL = 3;
    private static final int ASCENDED_LEVEL = 4;

    private KineticReboundAnvilEvents() {
    }

    @SubscribeEvent
    public static void combineCapstone(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();
        Enchantment rebound = ModEnchantments.KINETIC_REBOUND.get();
        Map<Enchantment, Integer> leftEnchantments = EnchantmentHelper.m_44831_(left);
        Map<Enchantment, Integer> rightEnchantments = EnchantmentHelper.m_44831_(right);
        int leftLevel = leftEnchantments.getOrDefault(rebound, 0);
        int rightLevel = rightEnchantments.getOrDefault(rebound, 0);

        // The right side must carry Rebound III and nothing else, while the left side may hold
        // other enchantments, which survive. For example, boots with Rebound III and Unbreaking II
        // plus a book with only Rebound III give boots with Rebound IV and Unbreaking II.
        if (leftLevel == NATURAL_MAX_LEVEL
                && rightLevel == NATURAL_MAX_LEVEL
                && rightEnchantments.size() == 1
                && acceptsRebound(left, rebound)) {
            ItemStack output = left.m_41777_();
            Map<Enchantment, Integer> result = new HashMap<>(leftEnchantments);
            result.put(rebound, ASCENDED_LEVEL);
            EnchantmentHelper.m_44865_(result, output);
            event.setOutput(output);
            event.setCost(18);
            event.setMaterialCost(1);
            return;
        }

        // Unlike the first branch, the right side must be an enchanted book and the left side must
        // not be one, so this branch never writes level 4 onto a book.
        if (right.m_41720_() instanceof EnchantedBookItem
                && rightLevel == ASCENDED_LEVEL
                && rightEnchantments.size() == 1
                && !(left.m_41720_() instanceof EnchantedBookItem)
                && rebound.m_6081_(left)) {
            ItemStack output = left.m_41777_();
            Map<Enchantment, Integer> result = new HashMap<>(leftEnchantments);
            result.put(rebound, ASCENDED_LEVEL);
            EnchantmentHelper.m_44865_(result, output);
            event.setOutput(output);
            event.setCost(10);
            event.setMaterialCost(1);
        }
    }

    private static boolean acceptsRebound(ItemStack stack, Enchantment rebound) {
        // Books skip the enchantment's own m_6081_ check, so two Rebound III books can combine
        // into a Rebound IV book.
        return stack.m_41720_() instanceof EnchantedBookItem || rebound.m_6081_(stack);
    }
}
