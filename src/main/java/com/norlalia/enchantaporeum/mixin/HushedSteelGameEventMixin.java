/*
 * Cancels a player-sourced game event at the head of ServerLevel.gameEvent, so it is never
 * dispatched. A player with any Softstep level on a stack from m_6168_ suppresses every game event
 * they cause. Otherwise only five listed event types are dropped, and only when the stack from
 * m_21205_ counts as a sword for WeaponCompatibility and carries Hushed Steel.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.LeatherArmorEnchantments;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerLevel.class)
public abstract class HushedSteelGameEventMixin {
    @Inject(method = "gameEvent", at = @At("HEAD"), cancellable = true)
    private void enchantaporeum$hushedSteel(GameEvent gameEvent, Vec3 position, GameEvent.Context context, CallbackInfo callbackInfo) {
        // Events whose f_223711_ source is not a Player, including a null source, pass through
        // unchanged.
        if (!(context.f_223711_() instanceof Player player)) {
            return;
        }

        // Softstep is checked first and overrides the weapon test, so no sword is needed for it.
        if (hasSoftstep(player)) {
            callbackInfo.cancel();
            return;
        }

        ItemStack weapon = player.m_21205_();
        if (!WeaponCompatibility.isSwordWeapon(weapon) || weapon.getEnchantmentLevel(ModEnchantments.HUSHED_STEEL.get()) <= 0) {
            return;
        }

        // These are identity comparisons against the GameEvent constants; every other event type
        // still fires while holding a Hushed Steel sword.
        if (gameEvent == GameEvent.f_157785_ || gameEvent == GameEvent.f_157786_
                || gameEvent == GameEvent.f_157770_ || gameEvent == GameEvent.f_223705_
                || gameEvent == GameEvent.f_157815_) {
            callbackInfo.cancel();
        }
    }

    /**
     * Returns true at the first stack with a Softstep level above zero; an empty sequence gives
     * false.
     */
    private static boolean hasSoftstep(Player player) {
        for (ItemStack armor : player.m_6168_()) {
            if (armor.getEnchantmentLevel(LeatherArmorEnchantments.SOFTSTEP) > 0) {
                return true;
            }
        }
        return false;
    }
}
