/*
 * Gives ClusterbombEvents.explode the first say on each primed TNT explosion. When it returns
 * true, the vanilla explosion is cancelled, so the event code alone handles that TNT.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.event.ClusterbombEvents;

import net.minecraft.world.entity.item.PrimedTnt;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PrimedTnt.class)
public abstract class ClusterbombTntMixin {

    @Inject(method = "explode", at = @At("HEAD"), cancellable = true)
    private void enchantaporeum$clusterbomb(CallbackInfo ci) {
        if (ClusterbombEvents.explode((PrimedTnt) (Object) this)) {
            ci.cancel();
        }
    }
}
