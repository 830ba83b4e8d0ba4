/*
 * Hooks two points of a horse's jump. At the end of onPlayerJump the raw jump power goes to
 * HorseArmorEvents to be stored, and at the end of executeRidersJump the final strength is passed
 * on as a charged jump. The double cast through Object is needed because the mixin class is not
 * statically an AbstractHorse.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.event.HorseArmorEvents;

import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractHorse.class)
public abstract class AbstractHorseSeismicJumpMixin {
    @Inject(method = "executeRidersJump", at = @At("TAIL"))
    private void enchantaporeum$finishChargedJump(float strength, Vec3 input, CallbackInfo ci) {
        HorseArmorEvents.onChargedHorseJump((AbstractHorse) (Object) this, strength);
    }

    @Inject(method = "onPlayerJump", at = @At("TAIL"))
    private void enchantaporeum$rememberChargedJump(int jumpPower, CallbackInfo ci) {
        HorseArmorEvents.rememberHorseJumpCharge((AbstractHorse) (Object) this, jumpPower);
    }
}
