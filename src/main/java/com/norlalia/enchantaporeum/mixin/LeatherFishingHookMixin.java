/*
 * Adjusts FishingHook for two leather-armor enchantments read through
 * LeatherUtilityEvents.armorLevel. Linekeeper lowers the rod cost returned by retrieve for a
 * player owner unless a persistent-data flag marks the retrieve as a catch. Hookproof replaces the
 * hook's pull on a hooked player with a weaker nudge, using a factor that shrinks as the level
 * rises.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.event.LeatherUtilityEvents;
import com.norlalia.enchantaporeum.registry.LeatherArmorEnchantments;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FishingHook.class)
public abstract class LeatherFishingHookMixin {
    @Inject(method = "retrieve", at = @At("RETURN"), cancellable = true)
    private void enchantaporeum$preserveLine(ItemStack rod, CallbackInfoReturnable<Integer> callbackInfo) {
        FishingHook hook = (FishingHook) (Object) this;
        if (!(hook.m_19749_() instanceof Player player)) {
            return;
        }

        // The flag is read and then removed on every retrieve by a player owner, so it covers only
        // one retrieve and must be set again before the next.
        int linekeeper = LeatherUtilityEvents.armorLevel(player, LeatherArmorEnchantments.LINEKEEPER);
        boolean caughtThisRetrieve = hook.getPersistentData().m_128471_("enchantaporeum:linekeeper_caught");
        hook.getPersistentData().m_128473_("enchantaporeum:linekeeper_caught");
        int durability = callbackInfo.getReturnValue();
        // Costs of 1 or less are untouched and the result never falls below 1; a cost of 5 with
        // Linekeeper II returns 3, and a cost of 2 with level III returns 1.
        if (linekeeper > 0 && !caughtThisRetrieve && durability > 1) {
            callbackInfo.setReturnValue(Math.max(1, durability - linekeeper));
        }
    }

    @Inject(method = "pullEntity", at = @At("HEAD"), cancellable = true)
    private void enchantaporeum$resistHook(Entity entity, CallbackInfo callbackInfo) {
        if (!(entity instanceof Player player)) {
            return;
        }
        // Only a hooked player with Hookproof is affected; a hook with no owner also leaves the
        // vanilla pull in place.
        int level = LeatherUtilityEvents.armorLevel(player, LeatherArmorEnchantments.HOOKPROOF);
        FishingHook hook = (FishingHook) (Object) this;
        Entity owner = hook.m_19749_();
        if (level <= 0 || owner == null) {
            return;
        }

        // pullFactor scales the towardOwner vector: 0.070 at level 1 and 0.045 at any higher
        // level, so more Hookproof means less pull.
        double pullFactor = level == 1 ? 0.070D : 0.045D;
        Vec3 towardOwner = owner.m_20182_().m_82546_(hook.m_20182_()).m_82490_(pullFactor);
        entity.m_20256_(entity.m_20184_().m_82549_(towardOwner));
        // Cancelling skips the vanilla pull, so the added velocity is the whole effect.
        callbackInfo.cancel();
    }
}
