/*
 * Adjusts crossbow ammo use for server players at the start of loadProjectile, before vanilla
 * takes any ammo. One thrift roll from ChainmailCombatEvents decides whether ammo is spared. When
 * ChainmailQuiverStorage holds a pending entry, that entry is either cleared or consumed, and the
 * ammo stack is not touched.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.event.ChainmailCombatEvents;
import com.norlalia.enchantaporeum.event.ChainmailQuiverStorage;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(CrossbowItem.class)
public abstract class CrossbowQuiverMixin {

    @Inject(method = "loadProjectile", at = @At("HEAD"))
    private static void enchantaporeum$consumeMailAmmo(LivingEntity shooter, ItemStack crossbowStack, ItemStack ammoStack,
                                                       boolean copiedProjectile, boolean creative, CallbackInfoReturnable<Boolean> cir) {
        // Copied projectiles, creative loads, shooters that are not ServerPlayer, and an empty
        // ammo stack all keep vanilla behaviour.
        if (copiedProjectile || creative || !(shooter instanceof ServerPlayer player) || ammoStack.m_41619_()) {
            return;
        }

        // Rolled once per load, before the pending check, so the quiver branch and the ammo-stack
        // branch share the same result.
        boolean thriftSaved = ChainmailCombatEvents.rollThrift(player);
        if (ChainmailQuiverStorage.hasPending(player)) {
            if (thriftSaved) {
                ChainmailQuiverStorage.clearPending(player);
            } else {
                ChainmailQuiverStorage.consumePending(player);
            }
            return;
        }

        // Offsets the item vanilla splits off the ammo stack afterwards
        if (thriftSaved) {
            ammoStack.m_41769_(1);
        }
    }
}
