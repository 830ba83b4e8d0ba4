/*
 * Shared tests for whether a player carries an enchantment at a level above 0, in armor slots,
 * hands or inventory lists; every test goes through on, which treats empty stacks as not having
 * it.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.EnchantmentLevels;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

public final class CurseUtil {
    private CurseUtil() {
    }

    /**
     * Checks HEAD, CHEST, LEGS, FEET in order and returns at the first match.
     */
    public static boolean equipped(Player player, Enchantment enchantment) {
        for (EquipmentSlot slot : new EquipmentSlot[]{
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            if (on(player.m_6844_(slot), enchantment)) return true;
        }
        return false;
    }

    public static boolean on(ItemStack stack, Enchantment enchantment) {
        return !stack.m_41619_() && EnchantmentLevels.getItemEnchantmentLevel(enchantment, stack) > 0;
    }

    /**
     * Main hand first, then offhand, stopping at the first hit.
     */
    public static boolean held(Player player, Enchantment enchantment) {
        return on(player.m_21205_(), enchantment) || on(player.m_21206_(), enchantment);
    }

    /**
     * Scans the lists f_35974_, f_35976_ and f_35975_ in that order, returning true at the first
     * stack that passes on.
     */
    public static boolean inventory(Player player, Enchantment enchantment) {
        for (ItemStack item : player.m_150109_().f_35974_) if (on(item, enchantment)) return true;
        for (ItemStack item : player.m_150109_().f_35976_) if (on(item, enchantment)) return true;
        for (ItemStack armor : player.m_150109_().f_35975_) if (on(armor, enchantment)) return true;
        return false;
    }
}
