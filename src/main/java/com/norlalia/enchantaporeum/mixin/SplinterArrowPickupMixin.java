/*
 * Stops players from collecting arrows that SplinterEvents marks as splinter copies, while other
 * arrows keep the vanilla pickup behaviour.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.event.SplinterEvents;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractArrow.class)
public abstract class SplinterArrowPickupMixin {
    @Inject(method = "playerTouch", at = @At("HEAD"), cancellable = true)
    private void enchantaporeum$stopSplinterCopyPickup(Player player, CallbackInfo callback) {
        AbstractArrow arrow = (AbstractArrow) (Object) this;
        if (!SplinterEvents.isSplinterCopy(arrow)) {
            return;
        }
        // Stores DISALLOWED in f_36705_ and then cancels playerTouch, so vanilla touch handling
        // never runs for a copy.
        arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
        callback.cancel();
    }
}
