/*
 * Lets other code read an AbstractHorse's pending rider jump scale by casting the horse to this
 * interface.
 */
package com.norlalia.enchantaporeum.mixin;

import net.minecraft.world.entity.animal.horse.AbstractHorse;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AbstractHorse.class)
public interface AbstractHorseJumpAccessor {
    @Accessor("playerJumpPendingScale")
    float enchantaporeum$getPlayerJumpPendingScale();
}
