/*
 * Hands a player model to SwordGuardClientVisuals after vanilla's setupAnim has finished, so the
 * guard arm pose is applied last and is not overwritten.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.client.SwordGuardClientVisuals;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Poses a guarding player's arm in third person once vanilla has set up the model.
 */
@Mixin(PlayerModel.class)
public abstract class SwordGuardPlayerModelMixin {
    /**
     * TAIL means vanilla's angles are already set and can be overridden.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void enchantaporeum$swordGuardArmPose(LivingEntity entity, float limbSwing, float limbSwingAmount,
                                                  float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        // Other living entities that reach this model are left with vanilla's pose.
        if (entity instanceof AbstractClientPlayer player) {
            SwordGuardClientVisuals.applyThirdPersonPose(player, (PlayerModel<?>) (Object) this);
        }
    }
}
