/*
 * At the head of AbstractMinecart's collision check (listed under both method names with remap
 * off), a minecart carrying GHOST_LINE reports that it cannot collide with any entity that is not
 * an AbstractMinecart.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.event.VehicleEnchantmentEvents;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.vehicle.AbstractMinecart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractMinecart.class)
public abstract class GhostLineCollisionMixin {
    @Inject(method = {"canCollideWith", "m_7337_"},
            at = @At("HEAD"), cancellable = true, remap = false)
    private void enchantaporeum$ghostThroughCreatures(Entity other,
                                                      CallbackInfoReturnable<Boolean> callback) {
        AbstractMinecart self = (AbstractMinecart) (Object) this;
        // With a GHOST_LINE level of 0 or less, the original check runs unchanged.
        if (VehicleEnchantmentEvents.enchantmentLevel(self, ModEnchantments.GHOST_LINE) <= 0) {
            return;
        }
        // Other minecarts are not intercepted, so collisions between carts still go through the
        // original logic.
        if (!(other instanceof AbstractMinecart)) {
            callback.setReturnValue(false);
        }
    }
}
