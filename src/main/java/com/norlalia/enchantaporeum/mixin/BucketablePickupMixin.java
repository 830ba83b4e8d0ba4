/*
 * Gives BucketEnchantmentEvents the first say when a player interacts with an AbstractFish,
 * Axolotl or Tadpole. At the head of mobInteract the mob is handed over; a present result becomes
 * the return value and cancels the vanilla interaction, while an empty Optional lets vanilla run.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.event.BucketEnchantmentEvents;

import java.util.Optional;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.AbstractFish;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.animal.frog.Tadpole;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin({AbstractFish.class, Axolotl.class, Tadpole.class})
public abstract class BucketablePickupMixin {

    @Inject(method = "mobInteract", at = @At("HEAD"), cancellable = true)
    private void enchantaporeum$protectEnchantedBuckets(Player player, InteractionHand hand,
                                                        CallbackInfoReturnable<InteractionResult> cir) {
        // The mixin class is not a LivingEntity at compile time, so this is cast through Object.
        LivingEntity bucketable = (LivingEntity) (Object) this;
        Optional<InteractionResult> handled = BucketEnchantmentEvents.handleBucketablePickup(player, hand, bucketable);
        handled.ifPresent(cir::setReturnValue);
    }
}
