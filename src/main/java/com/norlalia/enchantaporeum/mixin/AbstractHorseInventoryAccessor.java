/*
 * Exposes a horse's inventory field as a SimpleContainer to any code that casts an AbstractHorse
 * to this interface.
 */
package com.norlalia.enchantaporeum.mixin;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.animal.horse.AbstractHorse;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AbstractHorse.class)
public interface AbstractHorseInventoryAccessor {
    @Accessor("inventory")
    SimpleContainer enchantaporeum$getInventory();
}
