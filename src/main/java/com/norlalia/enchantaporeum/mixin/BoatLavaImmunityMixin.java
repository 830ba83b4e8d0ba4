/*
 * Refuses boat damage from sources in the DamageTypeTags.f_268745_ tag when the boat's
 * enchantments qualify. In that case it calls m_20095_ on the boat and makes hurt return false
 * before the vanilla handling runs.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.event.VehicleEnchantmentEvents;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.vehicle.Boat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Boat.class)
public abstract class BoatLavaImmunityMixin {
    @Inject(method = "hurt", at = @At("HEAD"), cancellable = true)
    private void enchantaporeum$netherwakeImmunity(DamageSource source, float amount,
                                                 CallbackInfoReturnable<Boolean> cir) {
        Boat boat = (Boat) (Object) this;
        int netherwake = VehicleEnchantmentEvents.enchantmentLevel(boat, ModEnchantments.NETHERWAKE);
        int leviathan = VehicleEnchantmentEvents.enchantmentLevel(boat, ModEnchantments.LEVIATHAN);
        int trawler = VehicleEnchantmentEvents.enchantmentLevel(boat, ModEnchantments.TRAWLER);
        // A boat qualifies with Netherwake 2 or higher, any level of Leviathan, or Netherwake 1
        // together with Trawler; Netherwake 1 alone does not.
        boolean lavaFishingRig = netherwake > 0 && trawler > 0;

        // Damage outside the tag, or to a boat that does not qualify, falls through to the normal
        // hurt logic.
        if ((netherwake >= 2 || leviathan > 0 || lavaFishingRig)
                && source.m_269533_(DamageTypeTags.f_268745_)) {
            boat.m_20095_();
            cir.setReturnValue(false);
        }
    }
}
