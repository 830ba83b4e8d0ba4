/*
 * Tags arrows whose bow-like weapon carries Evoker's Will and keeps them in one static list. Each
 * server tick, moving listed arrows leave evoker fangs on the ground behind them. The first impact
 * of a tagged arrow raises two rings of fangs around the hit point. rememberArrow must run first:
 * trailFangs works only from list membership, while impactCircle works from the ACTIVE tag and
 * also drops the arrow from the list. Both fang paths go through groundY, which can reject a spot,
 * so fewer fangs than asked for may appear.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.ProjectileSourceData;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EvokersWillEvents {
    /**
     * Boolean key set once the weapon check passes; impactCircle needs it, and rememberArrow skips
     * the weapon lookup when it is already set.
     */
    private static final String ACTIVE = "enchantaporeum:evokers_will";
    /**
     * Integer key counting the trail fangs already placed for this arrow, kept in the arrow's own
     * data rather than in the list.
     */
    private static final String TRAIL_COUNT = "enchantaporeum:evokers_will_trail";
    /**
     * Boolean key that limits the impact circle to one per arrow, even if several impact events
     * arrive.
     */
    private static final String IMPACT_DONE = "enchantaporeum:evokers_will_impact";
    /**
     * With at most one fang every five ticks, an arrow stops leaving fangs after eight placements
     * and then leaves the list.
     */
    private static final int MAX_TRAIL_FANGS = 8;
    /**
     * Static and shared by all server levels. rememberArrow adds entries; trailFangs, impactCircle
     * and clearLevel remove them.
     */
    private static final List<AbstractArrow> TRACKED = new ArrayList<>();

    private EvokersWillEvents() {
    }

    /**
     * Runs at LOWEST priority, after the other handlers of the join event. Only server-side arrows
     * whose m_19749_ is a LivingEntity qualify. A weapon level of 0 leaves the arrow untagged and
     * unlisted. The contains check keeps an arrow that joins again from being listed twice.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void rememberArrow(EntityJoinLevelEvent event) {
        if (!Config.isEnabled("evokers_will")) {
            return;
        }
        if (event.getLevel() instanceof ServerLevel
                && event.getEntity() instanceof AbstractArrow arrow
                && arrow.m_19749_() instanceof LivingEntity owner) {
            // Arrows already marked (e.g. reloaded ones) are tracked again without rechecking the weapon.
            if (!arrow.getPersistentData().m_128471_(ACTIVE)) {
                ItemStack weapon = ProjectileSourceData.weapon(arrow, owner, ProjectileSourceData.Family.BOW_LIKE);
                int level = EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.EVOKERS_WILL.get(), weapon);
                if (level <= 0) {
                    return;
                }
                arrow.getPersistentData().m_128379_(ACTIVE, true);
            }
            if (!TRACKED.contains(arrow)) {
                TRACKED.add(arrow);
            }
        }
    }

    /**
     * removeIf both advances each arrow and drops it. An arrow is dropped when it is gone, not
     * alive, off a server level, moving with squared speed under 0.02, or at the fang cap.
     * Returning false keeps the arrow listed.
     */
    @SubscribeEvent
    public static void trailFangs(TickEvent.ServerTickEvent event) {
        if (!Config.isEnabled("evokers_will")) {
            return;
        }
        // Only the END phase acts, so each arrow is handled once per server tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        TRACKED.removeIf(arrow -> {
            if (arrow.m_213877_() || !arrow.m_6084_() || !(arrow.m_9236_() instanceof ServerLevel level)) {
                return true;
            }
            // Stop tracking arrows that have come to rest.
            if (arrow.m_20184_().m_82556_() < 0.02) {
                return true;
            }
            int placed = arrow.getPersistentData().m_128451_(TRAIL_COUNT);
            if (placed >= MAX_TRAIL_FANGS) {
                return true;
            }
            // f_19797_ values below 3 exclude 0, so fangs fall only at 5, 10, 15 and so on.
            if (arrow.f_19797_ < 3 || arrow.f_19797_ % 5 != 0) {
                return false;
            }

            Vec3 behind = arrow.m_20182_().m_82546_(arrow.m_20184_().m_82541_().m_82490_(0.65));
            Double y = groundY(level, behind.f_82479_, behind.f_82480_, behind.f_82481_);
            // With no floor in reach, no fang is placed and the count stays the same, so a later
            // tick can still use that slot.
            if (y == null) {
                return false;
            }

            // For motion purely along +x, atan2 gives 0 and the yaw is -π/2, about -1.571.
            float yaw = (float) (Math.atan2(arrow.m_20184_().f_82481_, arrow.m_20184_().f_82479_) - Math.PI / 2.0D);
            LivingEntity owner = arrow.m_19749_() instanceof LivingEntity living ? living : null;
            // Warmup 1 is the shortest used here. The owner is null when the shooter is not a
            // LivingEntity.
            spawnFang(level, behind.f_82479_, y, behind.f_82481_, yaw, 1, owner);
            arrow.getPersistentData().m_128405_(TRAIL_COUNT, placed + 1);
            level.m_8767_(ParticleTypes.f_123808_, behind.f_82479_, y + 0.15, behind.f_82481_, 5, 0.18, 0.05, 0.18, 0.01);
            return false;
        });
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void impactCircle(ProjectileImpactEvent event) {
        if (!Config.isEnabled("evokers_will")) {
            return;
        }
        // IMPACT_DONE is set before any effect, so later impact events for this arrow do nothing.
        if (event.getProjectile() instanceof AbstractArrow arrow
                && arrow.getPersistentData().m_128471_(ACTIVE)
                && !arrow.getPersistentData().m_128471_(IMPACT_DONE)
                && arrow.m_9236_() instanceof ServerLevel level) {
            arrow.getPersistentData().m_128379_(IMPACT_DONE, true);
            Vec3 center = event.getRayTraceResult().m_82450_();
            LivingEntity owner = arrow.m_19749_() instanceof LivingEntity living ? living : null;
            // The inner ring has 4 fangs at radius 1.35 with warmups 0,2,0,2. The outer ring has 8
            // fangs at radius 2.75 with warmups 4,6,4,6,… so it rises after the inner ring.
            spawnRing(level, center, 1.35, 4, 0, owner);
            spawnRing(level, center, 2.75, 8, 4, owner);
            level.m_8767_(ParticleTypes.f_123771_, center.f_82479_, center.f_82480_ + 0.2, center.f_82481_, 30, 1.4, 0.25, 1.4, 0.035);
            level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11862_, SoundSource.PLAYERS, 1.0F, 0.8F);
            // Removing the arrow here ends its trail, so no fangs follow the hit.
            TRACKED.remove(arrow);
        }
    }

    @SubscribeEvent
    public static void clearLevel(LevelEvent.Unload event) {
        if (!Config.isEnabled("evokers_will")) {
            return;
        }
        // Drop references to arrows of the unloading level.
        TRACKED.removeIf(arrow -> arrow.m_9236_() == event.getLevel());
    }

    /**
     * Angles are 2π·i/amount, so amount 4 gives 0, π/2, π and 3π/2. Each fang's yaw is its angle
     * plus a quarter turn. Ground search starts 2 above the center height. A spot with no floor is
     * skipped and not replaced.
     */
    private static void spawnRing(ServerLevel level, Vec3 center, double radius, int amount, int baseWarmup, LivingEntity owner) {
        for (int i = 0; i < amount; i++) {
            double angle = Math.PI * 2.0D * i / amount;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            Double y = groundY(level, x, center.f_82480_ + 2.0D, z);
            if (y != null) {
                spawnFang(level, x, y, z, (float) (angle + Math.PI / 2.0D), baseWarmup + (i % 2) * 2, owner);
            }
        }
    }

    private static void spawnFang(ServerLevel level, double x, double y, double z, float yaw, int warmup, LivingEntity owner) {
        EvokerFangs fangs = new EvokerFangs(level, x, y, z, yaw, warmup, owner);
        level.m_7967_(fangs);
    }

    // Searches downwards for a sturdy floor with free space above it; returns the height to stand on.
    private static Double groundY(ServerLevel level, double x, double y, double z) {
        // Checks 11 positions downward (offsets 0 to 10) from a start 2 above y. It takes the
        // first block whose UP face passes m_60783_ and whose block above has an m_83281_ shape,
        // and returns that block's height plus 1, so a floor at 63 gives 64.0. If none of the 11
        // pass, it returns null.
        BlockPos start = BlockPos.m_274561_(x, y + 2.0D, z);
        for (int offset = 0; offset <= 10; offset++) {
            BlockPos floor = start.m_6625_(offset);
            BlockState state = level.m_8055_(floor);
            if (state.m_60783_(level, floor, Direction.UP)
                    && level.m_8055_(floor.m_7494_()).m_60812_(level, floor.m_7494_()).m_83281_()) {
                return floor.m_123342_() + 1.0D;
            }
        }
        return null;
    }

}
