package com.norlalia.enchantaporeum.mixin;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * After Boat#controlBoat has applied its normal inputs, lets a floating boat in the End follow the pilot's
 * look pitch vertically and keeps it above a safe floor.
 */
@Mixin(Boat.class)
public abstract class StarwakeBoatClientControlMixin {
    /**
     * When set, the pilot's look pitch steers the boat up and down.
     */
    @Shadow private boolean f_38275_;

    @Inject(method = "controlBoat", at = @At("TAIL"))
    private void enchantaporeum$starwakePitchFlight(CallbackInfo ci) {
        Boat boat = (Boat) (Object) this;
        // Only a floating End boat qualifies, which in practice is one the rescue or Starwake
        // setup has already marked.
        if (boat.m_9236_().m_46472_() != Level.f_46430_ || !boat.m_20068_()) {
            return;
        }
        if (boat.m_6688_() instanceof Player pilot) {
            Vec3 motion = boat.m_20184_();
            double safeFloor = boat.m_9236_().m_141937_() + 18.0D;
            double targetY = 0.0D;
            if (this.f_38275_) {
                // Vertical target follows the pilot's look direction, clamped.
                targetY = Mth.m_14008_(pilot.m_20154_().f_82480_ * 0.46D, -0.32D, 0.32D);
            }
            // Within 0.2 blocks of the floor, descent is refused.
            if (boat.m_20186_() <= safeFloor + 0.20D && targetY < 0.0D) {
                targetY = 0.0D;
            }
            // When steering, speed blends toward the target, 22 percent old and 78 percent target;
            // otherwise it decays to 30 percent each tick.
            double y = this.f_38275_ ? motion.f_82480_ * 0.22D + targetY * 0.78D : motion.f_82480_ * 0.30D;
            boat.m_20334_(motion.f_82479_, y, motion.f_82481_);
            // Flight never accumulates fall distance.
            boat.f_19789_ = 0.0F;
            // A hard clamp in case motion still carried the boat below the floor.
            if (boat.m_20186_() < safeFloor) {
                boat.m_6034_(boat.m_20185_(), safeFloor, boat.m_20189_());
                Vec3 corrected = boat.m_20184_();
                // Downward speed is removed so the boat does not sink again on the next tick.
                boat.m_20334_(corrected.f_82479_, Math.max(0.0D, corrected.f_82480_), corrected.f_82481_);
            }
        }
    }
}
