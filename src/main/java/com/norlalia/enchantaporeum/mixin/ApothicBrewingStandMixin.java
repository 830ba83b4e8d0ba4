/*
 * Calls ApothicBladeEvents.tickBrewing with the level, position and block entity at the end of
 * every brewing stand server tick, after that tick's vanilla brewing logic has run. The injector
 * is static because the target serverTick method is static.
 */
package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.event.ApothicBladeEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BrewingStandBlockEntity.class)
public abstract class ApothicBrewingStandMixin {
    @Inject(method = "serverTick", at = @At("TAIL"))
    private static void enchantaporeum$apothicBladeTick(Level level, BlockPos pos, BlockState state,
                                                      BrewingStandBlockEntity brewing, CallbackInfo ci) {
        ApothicBladeEvents.tickBrewing(level, pos, brewing);
    }
}
