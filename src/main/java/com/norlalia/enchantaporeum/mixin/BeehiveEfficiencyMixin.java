/*
 * Adds a server-side hivekeeper effect to beehives, driven by a level of 0..3 stored in the hive's
 * persistent data. Each tick it may emit ambient particles. While a nectar-carrying bee is inside
 * and honey is below 5, it advances a timer, also kept in persistent data. When the timer reaches
 * an interval set by the level, the honey level rises by one, with a sound and particles.
 */
package com.norlalia.enchantaporeum.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.entity.BeehiveBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BeehiveBlockEntity.class)
public abstract class BeehiveEfficiencyMixin {
    @Inject(method = "serverTick", at = @At("TAIL"))
    private static void enchantaporeum$hivekeeperTick(Level level, BlockPos pos, BlockState state,
                                                      BeehiveBlockEntity hive, CallbackInfo ci) {
        if (level.f_46443_) return;

        CompoundTag data = hive.getPersistentData();
        // Clamped to 0..3, so a missing key (read as 0) or a negative value turns the effect off,
        // and values above 3 act as 3.
        int hivekeeper = Math.max(0, Math.min(3, data.m_128451_("EnchantaporeumHivekeeperLevel")));
        if (hivekeeper <= 0) return;

        if (level instanceof ServerLevel serverLevel) {
            // Offset by position so neighbouring hives don't emit particles on the same tick
            long seed = level.m_46467_() + Math.floorMod(pos.m_121878_(), 37L);
            if (seed % 18L == 0L) {
                // The particle count is 1, or 2 at level 3.
                serverLevel.m_8767_(ParticleTypes.f_175828_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.58,
                        pos.m_123343_() + 0.5, 1 + (hivekeeper >= 3 ? 1 : 0), 0.34, 0.28, 0.34, 0.008);
            }
            if (!hive.m_58774_() && seed % 38L == 0L) {
                serverLevel.m_8767_(ParticleTypes.f_123779_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.42,
                        pos.m_123343_() + 0.5, 1, 0.27, 0.18, 0.27, 0.0);
            }
        }

        // The timer neither advances nor resets on ticks that stop here; its saved value is simply
        // left as it is.
        if (hive.m_58774_() || !hasNectarBearingBee(hive)) return;

        int honeyLevel = BeehiveBlockEntity.m_58752_(state);
        // While the hive is full the timer stays at 0, so filling starts from scratch after the
        // honey is taken.
        if (honeyLevel >= 5) {
            data.m_128405_("EnchantaporeumHivekeeperTimer", 0);
            return;
        }

        int timer = data.m_128451_("EnchantaporeumHivekeeperTimer") + 1;
        // These are ticks per honey level. For example, at level 2 a hive at honey 3 reaches 4
        // after 1200 qualifying ticks.
        int interval = switch (hivekeeper) {
            case 1 -> 1800;
            case 2 -> 1200;
            default -> 800;
        };

        if (timer >= interval) {
            timer = 0;
            int next = Math.min(5, honeyLevel + 1);
            // Flag 3 updates neighbours and sends the change to clients.
            level.m_7731_(pos, state.m_61124_(BeehiveBlock.f_49564_, next), 3);
            hive.m_6596_();
            level.m_5594_(null, pos, SoundEvents.f_11698_, SoundSource.BLOCKS,
                    0.55F, 1.18F);
            if (level instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(ParticleTypes.f_175828_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.62,
                        pos.m_123343_() + 0.5, 8 + hivekeeper * 2, 0.38, 0.30, 0.38, 0.025);
                serverLevel.m_8767_(ParticleTypes.f_123780_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.55,
                        pos.m_123343_() + 0.5, 2, 0.25, 0.18, 0.25, 0.0);
            }
        }
        // The timer is saved on every qualifying tick, including the reset to 0 after a fill.
        data.m_128405_("EnchantaporeumHivekeeperTimer", timer);
    }

    // Bees carrying nectar stay inside longer than the default occupation time
    private static boolean hasNectarBearingBee(BeehiveBlockEntity hive) {
        ListTag bees = hive.m_58779_();
        for (int i = 0; i < bees.size(); i++) {
            CompoundTag bee = bees.m_128728_(i);
            // Returns at the first bee whose MinOccupationTicks exceeds 600; an empty bee list
            // gives false.
            if (bee.m_128451_("MinOccupationTicks") > 600) return true;
        }
        return false;
    }
}
