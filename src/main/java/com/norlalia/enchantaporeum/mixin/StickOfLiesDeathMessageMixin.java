/*
 * Replaces the death message that CombatTracker.getDeathMessage returns, after the vanilla code
 * has built it. A killer found by StickOfLiesMessages.liarKiller takes priority and gets a fake
 * message; otherwise EnchantmentDeathMessages.messageFor may supply one, and when both give null
 * the vanilla result is kept.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.event.EnchantmentDeathMessages;
import com.norlalia.enchantaporeum.event.StickOfLiesMessages;

import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(CombatTracker.class)
public abstract class StickOfLiesDeathMessageMixin {
    @Shadow
    @Final
    private LivingEntity f_19277_;

    @Inject(method = "getDeathMessage", at = @At("RETURN"), cancellable = true)
    private void enchantaporeum$lieAboutIt(CallbackInfoReturnable<Component> callback) {
        // Skipped whenever f_46443_ on m_9236_() of the shadowed LivingEntity is set, so the
        // vanilla message stands there.
        if (f_19277_.m_9236_().f_46443_) {
            return;
        }

        Player liar = StickOfLiesMessages.liarKiller(f_19277_);
        if (liar != null) {
            callback.setReturnValue(StickOfLiesMessages.fakeDeathMessage(f_19277_, liar));
            // Returning here means an enchantment message can never override a liar's fake one.
            return;
        }

        Component enchanted = EnchantmentDeathMessages.messageFor(f_19277_);
        if (enchanted != null) {
            callback.setReturnValue(enchanted);
        }
    }
}
