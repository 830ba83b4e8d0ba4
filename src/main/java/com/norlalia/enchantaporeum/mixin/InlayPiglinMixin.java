/*
 * Widens PiglinAi.isWearingGold. After the original check returns false, the result becomes true
 * when InlayEvents.hasGoldInlay reports a gold inlay on the target.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.event.InlayEvents;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.piglin.PiglinAi;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PiglinAi.class)
public abstract class InlayPiglinMixin {
    @Inject(method = "isWearingGold", at = @At("RETURN"), cancellable = true)
    private static void enchantaporeum$goldInlayCountsAsGold(
            LivingEntity target,
            CallbackInfoReturnable<Boolean> callback
    ) {
        // A true result from the original check is never changed; only the false case can flip.
        if (!callback.getReturnValueZ() && InlayEvents.hasGoldInlay(target)) {
            callback.setReturnValue(true);
        }
    }
}
