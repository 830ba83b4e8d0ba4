/*
 * Makes an ItemEntity refuse damage from sources in the DamageTypeTags.f_268745_ tag. This holds
 * while the long "EnchantaporeumNetheriteFireproofUntil" in its persistent data is later than the
 * level time from m_46467_. Returning false at the head stops vanilla hurt from running.
 */
package com.norlalia.enchantaporeum.mixin;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemEntity.class)
public abstract class ItemEntityFireproofMixin {
    @Inject(method = "hurt", at = @At("HEAD"), cancellable = true)
    private void enchantaporeum$temporaryNetheriteFireproof(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        ItemEntity item = (ItemEntity) (Object) this;
        if (!source.m_269533_(DamageTypeTags.f_268745_)) {
            return;
        }
        // The comparison is strict, so protection ends on the tick the level time equals the
        // stored value.
        long until = item.getPersistentData().m_128454_("EnchantaporeumNetheriteFireproofUntil");
        if (until > item.m_9236_().m_46467_()) {
            cir.setReturnValue(false);
        }
    }
}
