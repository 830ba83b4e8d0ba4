/*
 * Cancels the local player's own sounds on the client when any stack from m_6168_ has Softstep, or
 * when the stack from m_21205_ is a sword weapon with Hushed Steel.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.LeatherArmorEnchantments;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Silences sounds played by the local player while wearing Softstep armor or holding a Hushed Steel sword. */
@Mixin(LocalPlayer.class)
public abstract class SoftstepLocalPlayerSoundMixin {
    /**
     * Only the SoundEvent, volume and pitch overload is hooked; other overloads are not touched
     * here.
     */
    @Inject(method = "playSound(Lnet/minecraft/sounds/SoundEvent;FF)V", at = @At("HEAD"), cancellable = true)
    private void enchantaporeum$hushLocalPlayer(SoundEvent sound, float volume, float pitch, CallbackInfo callback) {
        LocalPlayer player = (LocalPlayer) (Object) this;
        if (hasSoftstep(player) || hasHushedSteel(player)) {
            callback.cancel();
        }
    }

    private static boolean hasSoftstep(LocalPlayer player) {
        // Returns true on the first stack with a Softstep level above zero; an empty or
        // unenchanted set gives false.
        for (ItemStack armor : player.m_6168_()) {
            if (armor.getEnchantmentLevel(LeatherArmorEnchantments.SOFTSTEP) > 0) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasHushedSteel(LocalPlayer player) {
        ItemStack sword = player.m_21205_();
        // Needs both the WeaponCompatibility sword test and a positive Hushed Steel level.
        return WeaponCompatibility.isSwordWeapon(sword)
                && sword.getEnchantmentLevel(ModEnchantments.HUSHED_STEEL.get()) > 0;
    }
}
