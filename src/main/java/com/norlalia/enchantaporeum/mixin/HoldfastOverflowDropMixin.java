package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.event.VehicleStorage;

import net.minecraft.world.Container;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.vehicle.AbstractMinecartContainer;
import net.minecraft.world.entity.vehicle.ChestBoat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Drops the cargo stored past a chest boat's or chest cart's reported size before the game drops
 * the rest of its contents.
 */
@Mixin({ChestBoat.class, AbstractMinecartContainer.class})
public abstract class HoldfastOverflowDropMixin {
    // Runs at HEAD, so the overflow is dropped before the game drops the contents it reports. Both
    // targets are Containers, which makes the cast below hold.
    @Inject(method = "destroy", at = @At("HEAD"))
    private void enchantaporeum$dropOverflow(DamageSource source, CallbackInfo ci) {
        Entity vehicle = (Entity) (Object) this;
        VehicleStorage.dropOverflow(vehicle.m_9236_(), vehicle.m_20185_(), vehicle.m_20186_(), vehicle.m_20189_(),
                (Container) (Object) this);
    }
}
