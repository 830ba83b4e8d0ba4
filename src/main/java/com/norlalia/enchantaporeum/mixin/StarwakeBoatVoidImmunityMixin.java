/*
 * Makes a boat ignore damage of type DamageTypes.f_268724_ while it is in the dimension keyed
 * Level.f_46430_ and was made from an item enchanted with Starwake. The item is rebuilt from the
 * boat's persistent data on each hit, so a boat without that saved entry takes damage normally.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** A Starwake boat in the End ignores void damage. */
@Mixin(Boat.class)
public abstract class StarwakeBoatVoidImmunityMixin {
    @Inject(method = "hurt", at = @At("HEAD"), cancellable = true)
    private void enchantaporeum$ignoreVoidDamage(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        Boat boat = (Boat) (Object) this;
        if (boat.m_9236_().m_46472_() != Level.f_46430_ || !source.m_276093_(DamageTypes.f_268724_)) {
            return;
        }
        if (!boat.getPersistentData().m_128441_("enchantaporeum:vehicle_item")) {
            return;
        }
        ItemStack sourceBoat = ItemStack.m_41712_(boat.getPersistentData().m_128469_("enchantaporeum:vehicle_item"));
        // A level of zero or below lets vanilla hurt run.
        if (EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.STARWAKE.get(), sourceBoat) <= 0) {
            return;
        }
        // Resets f_19789_ to 0, then returns false from hurt, which skips the vanilla body.
        boat.f_19789_ = 0.0F;
        cir.setReturnValue(false);
    }
}
