/*
 * Widens where soul fire may stay: the block below may pass SoulFireBlock.m_154650_, pass m_60783_
 * on its top face, or be flammable on its top face.
 */
package com.norlalia.enchantaporeum.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.SoulFireBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Soulkindle: Soul Fire may also rest on any sturdy or flammable support. */
@Mixin(SoulFireBlock.class)
public abstract class SoulFireSurvivalMixin {
    @Inject(method = "canSurvive", at = @At("HEAD"), cancellable = true)
    private void enchantaporeum$allowSoulkindleGround(BlockState state, LevelReader level, BlockPos pos, CallbackInfoReturnable<Boolean> callback) {
        BlockPos below = pos.m_7495_();
        BlockState support = level.m_8055_(below);
        // Any one of the three checks forces true. When none passes, nothing is set and vanilla
        // canSurvive decides, so this hook never forces false.
        if (SoulFireBlock.m_154650_(support)
                || support.m_60783_(level, below, Direction.UP)
                || support.isFlammable(level, below, Direction.UP)) {
            callback.setReturnValue(true);
        }
    }
}
