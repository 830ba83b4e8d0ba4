/*
 * Turns off an item frame's glow on the client. When Entity.isCurrentlyGlowing returns true for an
 * ItemFrame, the result becomes false if the local player f_91074_ exists and its m_142582_ test
 * fails for the frame. Other entities and non-glowing frames keep the original result.
 */
package com.norlalia.enchantaporeum.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ItemFrame;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class ItemFrameOccludedGlowMixin {
    @Inject(method = "isCurrentlyGlowing", at = @At("RETURN"), cancellable = true)
    private void enchantaporeum$occludeItemFrameGlow(CallbackInfoReturnable<Boolean> callbackInfo) {
        if (!callbackInfo.getReturnValueZ() || !((Object) this instanceof ItemFrame frame)) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // With no local player, the original true result is kept.
        if (minecraft.f_91074_ != null && !minecraft.f_91074_.m_142582_(frame)) {
            callbackInfo.setReturnValue(false);
        }
    }
}
