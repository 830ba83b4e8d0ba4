/*
 * Exposes the furnace minecart's fuel counter for reading and writing through mixin-generated
 * accessors, so other code can check or change it.
 */
package com.norlalia.enchantaporeum.mixin;

import net.minecraft.world.entity.vehicle.MinecartFurnace;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(MinecartFurnace.class)
public interface MinecartFurnaceAccessor {
    @Accessor("fuel")
    int enchantaporeum$getFuel();

    @Accessor("fuel")
    void enchantaporeum$setFuel(int fuel);
}
