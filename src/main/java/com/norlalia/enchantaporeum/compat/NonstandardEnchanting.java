/*
 * Decides which items outside the normal enchanting rules may be enchanted, and with what
 * enchantability, by combining fixed Items constants with the is-tests of the enchantment classes.
 * Checked branch by branch, every stack that supports accepts gets a value from 9 to 15 from
 * enchantability, and every other stack gets 0.
 */
package com.norlalia.enchantaporeum.compat;

import com.norlalia.enchantaporeum.enchantment.ElytraEnchantment;
import com.norlalia.enchantaporeum.enchantment.HorseArmorEnchantment;
import com.norlalia.enchantaporeum.enchantment.ItemFrameEnchantment;
import com.norlalia.enchantaporeum.enchantment.SaddleEnchantment;
import com.norlalia.enchantaporeum.enchantment.VehicleEnchantment;
import com.norlalia.enchantaporeum.enchantment.WorkstationEnchantment;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class NonstandardEnchanting {
    private NonstandardEnchanting() {
    }

    public static boolean supports(ItemStack stack) {
        // Covers the same kinds as enchantability but in a different order; the order does not
        // change this boolean result.
        return stack.m_150930_(Items.f_42436_) || WorkstationEnchantment.isSupported(stack) || stack.m_150930_(Items.f_42656_) || ItemFrameEnchantment.isFrame(stack) || VehicleEnchantment.isVehicle(stack) || ElytraEnchantment.isElytra(stack) || SaddleEnchantment.isSaddle(stack) || stack.m_150930_(Items.f_42684_) || HorseArmorEnchantment.isHorseArmor(stack) || stack.m_150930_(Items.f_42685_) || stack.m_150930_(Items.f_42398_) || stack.m_150930_(Items.f_42676_) || stack.m_150930_(Items.f_42573_) || stack.m_150930_(Items.f_42648_) || stack.m_150930_(Items.f_42047_) || isLesserTool(stack);
    }

    /**
     * The first matching branch wins, so order sets the value for a stack that matches several
     * tests. A stack that is both a frame and a vehicle gets 10.
     * WorkstationEnchantment.isSupported is tried last, so a workstation that also matches an
     * earlier test takes that test's value instead of 15.
     */
    public static int enchantability(ItemStack stack) {
        if (stack.m_150930_(Items.f_42436_)) return 15;
        if (stack.m_150930_(Items.f_42656_)) return 12;
        if (ItemFrameEnchantment.isFrame(stack)) return 10;
        if (VehicleEnchantment.isVehicle(stack)) return 11;
        if (ElytraEnchantment.isElytra(stack)) return 12;
        if (SaddleEnchantment.isSaddle(stack)) return 12;
        if (HorseArmorEnchantment.isHorseArmor(stack)) return 12;
        if (stack.m_150930_(Items.f_42684_) || stack.m_150930_(Items.f_42685_)) return 11;
        if (stack.m_150930_(Items.f_42398_)) return 10;
        if (stack.m_150930_(Items.f_42676_) || stack.m_150930_(Items.f_42573_)) return 10;
        if (stack.m_150930_(Items.f_42648_)) return 9;
        if (stack.m_150930_(Items.f_42047_)) return 10;
        if (isLesserTool(stack)) return 12;
        return WorkstationEnchantment.isSupported(stack) ? 15 : 0;
    }

    private static boolean isLesserTool(ItemStack stack) {
        // Twelve fixed Items constants, all of which enchantability rates at 12.
        return stack.m_150930_(Items.f_42446_) || stack.m_150930_(Items.f_42447_) || stack.m_150930_(Items.f_42448_) || stack.m_150930_(Items.f_42455_) || stack.m_150930_(Items.f_151055_) || stack.m_150930_(Items.f_151059_) || stack.m_150930_(Items.f_220219_) || stack.m_150930_(Items.f_271356_) || stack.m_150930_(Items.f_42522_) || stack.m_150930_(Items.f_220211_) || stack.m_150930_(Items.f_42524_) || stack.m_150930_(Items.f_42409_);
    }
}
