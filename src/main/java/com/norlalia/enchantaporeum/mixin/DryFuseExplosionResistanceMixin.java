/*
 * Lets primed TNT ignore the part of blast resistance that comes from fluid. This applies only to
 * TNT whose persistent data holds a positive "enchantaporeum:tnt_dry_fuse" value. For such TNT,
 * any position where m_76178_ is false for the fluid gets a resistance from the block state alone.
 */
package com.norlalia.enchantaporeum.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class DryFuseExplosionResistanceMixin {

    @Inject(method = "getBlockExplosionResistance", at = @At("HEAD"), cancellable = true)
    private void enchantaporeum$ignoreWaterResistance(Explosion explosion, BlockGetter level, BlockPos pos,
                                                      BlockState state, FluidState fluid, float blockExplosionResistance,
                                                      CallbackInfoReturnable<Float> cir) {
        Entity self = (Entity) (Object) this;
        if (!(self instanceof PrimedTnt tnt)) return;
        // Zero or negative values leave vanilla's resistance in place.
        if (tnt.getPersistentData().m_128451_("enchantaporeum:tnt_dry_fuse") <= 0) return;
        if (fluid.m_76178_()) return;
        // Positions where m_60795_ holds, or whose block is a LiquidBlock, get 0. Every other
        // block keeps only its own getExplosionResistance. For example, a block of resistance 6
        // that also holds fluid yields 6.
        cir.setReturnValue(state.m_60795_() || state.m_60734_() instanceof LiquidBlock ? 0.0F : state.getExplosionResistance(level, pos, explosion));
    }
}
