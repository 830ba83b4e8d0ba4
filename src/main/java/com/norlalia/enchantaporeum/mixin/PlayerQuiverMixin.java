/*
 * Lets ChainmailQuiverStorage pick the ammunition a player's ranged weapon uses, and falls back to
 * the vanilla search when it offers nothing.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.event.ChainmailQuiverStorage;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class PlayerQuiverMixin {
    @Inject(method = "getProjectile", at = @At("HEAD"), cancellable = true)
    private void enchantaporeum$quiverProjectile(ItemStack weapon, CallbackInfoReturnable<ItemStack> callback) {
        Player player = (Player) (Object) this;
        ItemStack ammo = ChainmailQuiverStorage.selectAmmo(player, weapon);
        // When m_41619_ is true for the chosen stack, no value is set and vanilla getProjectile
        // still runs.
        if (!ammo.m_41619_()) {
            callback.setReturnValue(ammo);
        }
    }
}
