/*
 * Overrides the arm angles of PlayerModel after setupAnim has computed its normal pose, for an
 * entity whose m_19879_() id WhirlwindClientSpin reports as spinning. Because the hook runs at
 * TAIL, these values win over anything set earlier in the same call.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.client.WhirlwindClientSpin;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerModel.class)
public abstract class WhirlwindPlayerModelMixin {
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void enchantaporeum$whirlwindArmPose(
            LivingEntity entity,
            float limbSwing,
            float limbSwingAmount,
            float ageInTicks,
            float netHeadYaw,
            float headPitch,
            CallbackInfo ci
    ) {
        if (!WhirlwindClientSpin.isSpinning(entity.m_19879_())) return;

        // Arms stretched out sideways while spinning; sleeves follow the arms
        PlayerModel<?> model = (PlayerModel<?>) (Object) this;
        // Both arms share the first two values and differ only in the sign of the third, 1.48
        // against -1.48, so the pose is mirrored.
        model.f_102811_.f_104203_ = -0.12F;
        model.f_102811_.f_104204_ = 0.0F;
        model.f_102811_.f_104205_ = 1.48F;
        model.f_102812_.f_104203_ = -0.12F;
        model.f_102812_.f_104204_ = 0.0F;
        model.f_102812_.f_104205_ = -1.48F;
        model.f_103375_.m_104315_(model.f_102811_);
        model.f_103374_.m_104315_(model.f_102812_);
    }
}
