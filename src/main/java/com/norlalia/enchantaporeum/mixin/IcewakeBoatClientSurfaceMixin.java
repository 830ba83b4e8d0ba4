/*
 * After each Boat tick, when m_9236_ has f_46443_ set, is not the f_46430_ level and m_20068_ is
 * true, looks for a f_152499_ block under the boat and snaps the bottom of its box onto that
 * block. Then vertical motion and f_19789_ are cleared, so the boat holds at that height.
 */
package com.norlalia.enchantaporeum.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Boat.class)
public abstract class IcewakeBoatClientSurfaceMixin {
    @Inject(method = "tick", at = @At("TAIL"))
    private void enchantaporeum$holdOnPowderSurface(CallbackInfo ci) {
        Boat boat = (Boat) (Object) this;
        if (!boat.m_9236_().f_46443_ || boat.m_9236_().m_46472_() == Level.f_46430_ || !boat.m_20068_()) {
            return;
        }

        // Sampling 0.08 below the box bottom starts the search in the block the boat sits in;
        // offsets 0 to 2 then scan downward and stop at the first match.
        BlockPos feet = BlockPos.m_274561_(boat.m_20185_(), boat.m_20191_().f_82289_ - 0.08D, boat.m_20189_());
        BlockPos below = null;
        for (int offset = 0; offset <= 2; offset++) {
            BlockPos candidate = feet.m_6625_(offset);
            if (boat.m_9236_().m_8055_(candidate).m_60713_(Blocks.f_152499_)) {
                below = candidate;
                break;
            }
        }
        if (below == null) {
            return;
        }

        // The target bottom is the found block's Y plus 1.04; a match at Y=63 gives 64.04, so a
        // boat whose bottom is at 64.00 is raised by 0.04.
        double topSurfaceFromFloorDebug = below.m_123342_() + 1.04D;
        double desiredMinY = topSurfaceFromFloorDebug;
        double deltaY = desiredMinY - boat.m_20191_().f_82289_;
        // Drift of 0.006 or less is ignored so the boat is not repositioned for tiny differences.
        if (Math.abs(deltaY) > 0.006D) {
            boat.m_6034_(boat.m_20185_(), boat.m_20186_() + deltaY, boat.m_20189_());
        }

        // Horizontal motion is kept while vertical motion is zeroed and f_19789_ reset, so no
        // downward speed carries into the next tick.
        Vec3 motion = boat.m_20184_();
        boat.m_20334_(motion.f_82479_, 0.0D, motion.f_82481_);
        boat.f_19789_ = 0.0F;
    }
}
