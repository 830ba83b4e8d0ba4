/*
 * Lets an armor stand that ArmorStandEnchantments marks as a dummy report a chosen MobType from
 * getMobType. The hook sits on LivingEntity because ArmorStand inherits that method.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.event.ArmorStandEnchantments;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.decoration.ArmorStand;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class TrainingDummyMobTypeMixin {
    @Inject(method = "getMobType", at = @At("RETURN"), cancellable = true)
    private void enchantaporeum$trainingDummyType(CallbackInfoReturnable<MobType> callback) {
        // Other entities, and stands that are not dummies, keep the MobType the vanilla method
        // computed.
        if ((Object) this instanceof ArmorStand stand && ArmorStandEnchantments.isDummy(stand)) {
            callback.setReturnValue(ArmorStandEnchantments.dummyMobType(stand));
        }
    }
}
