/*
 * Shortens item cooldowns on the server for players whose chest slot item carries Quickened. It
 * rewrites the first int argument of addCooldown, the duration, before the method body uses it.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.event.UniversalArmorEnchantmentEvents;
import com.norlalia.enchantaporeum.registry.ArmorUtilityEnchantments;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ServerItemCooldowns;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(ItemCooldowns.class)
public abstract class QuickenedCooldownMixin {
    @ModifyVariable(method = "addCooldown", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private int enchantaporeum$quickenedCooldown(int duration) {
        // Only the server subclass knows its player; any other ItemCooldowns keeps the duration
        // unchanged.
        if (!((Object) this instanceof ServerItemCooldowns cooldowns)) {
            return duration;
        }
        ServerPlayer player = ((ServerItemCooldownsAccessor) cooldowns).enchantaporeum$getPlayer();
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        int level = chest.getEnchantmentLevel(ArmorUtilityEnchantments.QUICKENED);
        if (level <= 0 || duration <= 1) {
            return duration;
        }
        // Rounds up and never goes below 1. If quickenedFactor returned 0.8, a 25 tick cooldown
        // would become 20, and a 7 tick one would become 5.6, rounded up to 6.
        return Math.max(1, (int) Math.ceil(duration * UniversalArmorEnchantmentEvents.quickenedFactor(level)));
    }
}
