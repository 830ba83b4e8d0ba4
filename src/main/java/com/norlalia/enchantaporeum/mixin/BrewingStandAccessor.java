/*
 * Exposes the brewing stand block entity's brewTime and fuel fields as getter and setter pairs,
 * used by casting a BrewingStandBlockEntity to this interface.
 */
package com.norlalia.enchantaporeum.mixin;

import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(BrewingStandBlockEntity.class)
public interface BrewingStandAccessor {
    @Accessor("brewTime")
    int enchantaporeum$getBrewTime();

    @Accessor("brewTime")
    void enchantaporeum$setBrewTime(int brewTime);

    @Accessor("fuel")
    int enchantaporeum$getFuel();

    @Accessor("fuel")
    void enchantaporeum$setFuel(int fuel);
}
