/*
 * Replaces the enchanting table's level costs and enchantment picks for stacks that
 * NonstandardEnchanting supports. Both hooks run at the head of the vanilla helpers and return
 * early for other stacks, which then keep the vanilla results.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.compat.NonstandardEnchanting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedRandom;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EnchantmentHelper.class)
public abstract class WorkstationEnchantmentCostMixin {
    @Inject(method = "getEnchantmentCost", at = @At("HEAD"), cancellable = true)
    private static void enchantaporeum$workstationCosts(
            RandomSource random,
            int row,
            int bookshelfPower,
            ItemStack stack,
            CallbackInfoReturnable<Integer> callback
    ) {
        if (!isCustomEnchantable(stack)) {
            return;
        }
        // Bookshelf power is clamped to 0..15 before use.
        int power = Mth.m_14045_(bookshelfPower, 0, 15);
        // For example power 15 with random draws 3 and 10 gives 3+1+7+10 = 21. Row 0 then costs 7,
        // row 1 costs 21*2/3+1 = 15, and row 2 costs max(21, 30) = 30.
        int rolled = random.m_188503_(8) + 1 + (power >> 1) + random.m_188503_(power + 1);
        int cost = switch (row) {
            case 0 -> Math.max(rolled / 3, 1);
            case 1 -> rolled * 2 / 3 + 1;
            default -> Math.max(rolled, power * 2);
        };
        callback.setReturnValue(cost);
    }

    @Inject(method = "selectEnchantment", at = @At("HEAD"), cancellable = true)
    private static void enchantaporeum$selectWorkstationEnchantments(
            RandomSource random,
            ItemStack stack,
            int enchantingLevel,
            boolean treasure,
            CallbackInfoReturnable<List<EnchantmentInstance>> callback
    ) {
        if (!isCustomEnchantable(stack)) {
            return;
        }
        List<EnchantmentInstance> selected = new ArrayList<>();
        int enchantability = NonstandardEnchanting.enchantability(stack);
        // Adds 1 plus two draws, each 0..enchantability/4; with enchantability 10 and level 30,
        // draws of 1 and 2 give 34.
        enchantingLevel += 1 + random.m_188503_((enchantability / 4) + 1) + random.m_188503_((enchantability / 4) + 1);
        // Variance lies between -0.15 and 0.15; with 0.1, 34 becomes round(37.4) = 37. The result
        // is kept at 1 or above.
        float variance = (random.m_188501_() + random.m_188501_() - 1.0F) * 0.15F;
        enchantingLevel = Mth.m_14045_(Math.round(enchantingLevel + (enchantingLevel * variance)), 1, Integer.MAX_VALUE);
        List<EnchantmentInstance> available = EnchantmentHelper.m_44817_(enchantingLevel, stack, treasure);
        if (!available.isEmpty()) {
            WeightedRandom.m_216822_(random, available).ifPresent(selected::add);
            // Each extra pick needs a draw of 0..49 at or below the level. Halving the level
            // afterwards makes further picks less likely, and the loop stops early once no
            // candidates remain.
            while (random.m_188503_(50) <= enchantingLevel) {
                if (!selected.isEmpty()) {
                    // Removes candidates that clash with the latest pick before the next draw.
                    EnchantmentHelper.m_44862_(available, Util.m_137509_(selected));
                }
                if (available.isEmpty()) {
                    break;
                }
                WeightedRandom.m_216822_(random, available).ifPresent(selected::add);
                enchantingLevel /= 2;
            }
        }
        // Returns the list even if empty, so vanilla selection never runs for supported stacks.
        callback.setReturnValue(selected);
    }

    private static boolean isCustomEnchantable(ItemStack stack) {
        return NonstandardEnchanting.supports(stack);
    }
}
