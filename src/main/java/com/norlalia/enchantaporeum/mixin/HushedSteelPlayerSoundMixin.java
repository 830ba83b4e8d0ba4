/*
 * Cancels Player.playSound(SoundEvent, float, float) at its head under the same two conditions as
 * the game-event hook: any Softstep stack among m_6168_, or a Hushed Steel sword from m_21205_.
 * Unlike the game-event hook, it drops every sound this overload plays rather than a chosen
 * subset.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.LeatherArmorEnchantments;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public abstract class HushedSteelPlayerSoundMixin {
    @Inject(method = "playSound(Lnet/minecraft/sounds/SoundEvent;FF)V", at = @At("HEAD"), cancellable = true)
    private void enchantaporeum$hushPlayerSounds(SoundEvent sound, float volume, float pitch, CallbackInfo ci) {
        // The cast goes through Object because the mixin class is not a Player subtype at compile
        // time.
        Player player = (Player) (Object) this;
        if (hasSoftstep(player)) {
            ci.cancel();
            return;
        }
        ItemStack weapon = player.m_21205_();
        if (WeaponCompatibility.isSwordWeapon(weapon) && weapon.getEnchantmentLevel(ModEnchantments.HUSHED_STEEL.get()) > 0) {
            ci.cancel();
        }
    }

    /**
     * Same Softstep check as in HushedSteelGameEventMixin; edit both together so sounds and game
     * events stay in step.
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
