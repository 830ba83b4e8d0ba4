/*
 * Makes arrows shot from bow-like weapons with the seeking enchantment curve toward living targets
 * on the server. Arrows enter a shared static list when they join a level or through
 * trackGeneratedArrow, and each one's level is written to its persistent data. At the end of each
 * server tick, steerArrows walks the list and drops arrows that are gone, too slow or returning.
 * For the rest it keeps or reacquires a target and bends the velocity toward it. Entries are
 * purged when their level unloads.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentEnablement;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.ProjectileSourceData;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SeekingEvents {
    private static final String SEEKING_LEVEL_TAG = "enchantaporeum:seeking_level";
    private static final String CODACLYSM_FISH_TAG = "enchantaporeum:codaclysm_fish";
    /**
     * Search radius in blocks per level: level 1 grows the arrow's box by 24 blocks, level 3 by
     * 48.
     */
    private static final double[] TRACKING_RANGE = {0.0, 24.0, 36.0, 48.0};
    /**
     * Weight given to the desired direction each tick; at 0.40 the new heading is 60% old
     * direction plus 40% desired before renormalizing.
     */
    private static final double[] STEERING_STRENGTH = {0.0, 0.14, 0.25, 0.40};
    /**
     * Cosine of 60 degrees, which is 0.5: a candidate qualifies only if it lies within 60 degrees
     * of the arrow's flight direction.
     */
    private static final double MINIMUM_FORWARD_DOT = Math.cos(Math.toRadians(60.0));
    /**
     * Caps lead prediction at ten ticks of target motion for distant or slow shots.
     */
    private static final double MAX_LEAD_TICKS = 10.0;
    private static final int TARGET_SEARCH_INTERVAL = 3;
    /**
     * Static and shared by every level; entries leave only through steerArrows or unload.
     */
    private static final List<TrackedArrow> TRACKED_ARROWS = new ArrayList<>();

    private SeekingEvents() {
    }

    @SubscribeEvent
    public static void beginTracking(EntityJoinLevelEvent event) {
        if (!Config.isEnabled("seeking")) {
            return;
        }
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof AbstractArrow arrow)
                || !(arrow.m_19749_() instanceof LivingEntity owner)) {
            return;
        }
        // The level indexes the four-entry tables, so it must end up within 0..3; getLevel yields
        // 0 for weapons that are not bow-like.
        int level = Mth.m_14045_(getLevel(ProjectileSourceData.weapon(arrow, owner, ProjectileSourceData.Family.BOW_LIKE)), 0, 3);
        if (level <= 0) {
            return;
        }
        arrow.getPersistentData().m_128405_(SEEKING_LEVEL_TAG, level);
        TRACKED_ARROWS.add(new TrackedArrow(arrow, level, null, 0L));
    }

    public static void trackGeneratedArrow(AbstractArrow arrow, int level) {
        if (!Config.isEnabled("seeking")) {
            return;
        }
        trackGeneratedArrow(arrow, level, null);
    }

    /**
     * Registers an arrow spawned elsewhere. A given initial target is kept by UUID and followed
     * while isValidTarget accepts it; after that, the normal search takes over.
     */
    public static void trackGeneratedArrow(AbstractArrow arrow, int level, LivingEntity initialTarget) {
        if (!Config.isEnabled("seeking")) {
            return;
        }
        int clampedLevel = Mth.m_14045_(level, 0, 3);
        if (clampedLevel <= 0) {
            return;
        }
        arrow.getPersistentData().m_128405_(SEEKING_LEVEL_TAG, clampedLevel);
        TRACKED_ARROWS.add(new TrackedArrow(arrow, clampedLevel, initialTarget == null ? null : initialTarget.m_20148_(), 0L));
    }

    /**
     * Reads the level back from persistent data through EnchantmentEnablement, giving 0 when the
     * feature is disabled.
     */
    public static int getStoredLevel(AbstractArrow arrow) {
        if (!Config.isEnabled("seeking")) {
            return 0;
        }
        return Mth.m_14045_(EnchantmentEnablement.rank(arrow.getPersistentData(), SEEKING_LEVEL_TAG, "seeking"), 0, 3);
    }

    @SubscribeEvent
    public static void steerArrows(TickEvent.ServerTickEvent event) {
        if (!Config.isEnabled("seeking")) {
            return;
        }
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Iterator<TrackedArrow> iterator = TRACKED_ARROWS.iterator();
        while (iterator.hasNext()) {
            TrackedArrow tracked = iterator.next();
            AbstractArrow arrow = tracked.arrow();
            // Dropping dead, nearly stopped or non-server arrows keeps the list from growing
            // without bound.
            if (arrow.m_213877_() || !arrow.m_6084_() || arrow.m_20184_().m_82556_() < 0.0025D
                    || !(arrow.m_9236_() instanceof ServerLevel level)) {
                iterator.remove();
                continue;
            }
            if (RecallEvents.isReturning(arrow)) {
                iterator.remove();
                continue;
            }

            // A stored UUID that no longer resolves to a living entity in this level becomes null
            // and fails validation.
            LivingEntity target = resolveTarget(level, tracked.targetId());
            if (!isValidTarget(arrow, target, tracked.level())) {
                target = null;
                long now = level.m_46467_();
                // Searching for a new target is throttled to every few ticks
                if (now < tracked.nextTargetSearchTick()) {
                    continue;
                }

                target = findTarget(level, arrow, tracked.level());
                tracked.setTargetId(target == null ? null : target.m_20148_());
                // Example: a failed search at game time 100 sets the next search to 103, so ticks
                // 101 and 102 skip steering.
                tracked.setNextTargetSearchTick(now + TARGET_SEARCH_INTERVAL);
            }
            if (target != null) {
                steerToward(arrow, target, tracked.level());
            }
        }
    }

    /**
     * Returns the best-scoring valid candidate inside the forward cone, or null. Example at level
     * 1 (range 24): a target dead ahead at 12 blocks scores 2.0 - 0.5 = 1.5. That beats a target
     * at the cone edge (dot 0.5) only 2 blocks away, which scores about 1.0 - 0.08 = 0.92.
     */
    private static LivingEntity findTarget(ServerLevel level, AbstractArrow arrow, int enchantmentLevel) {
        double range = TRACKING_RANGE[enchantmentLevel];
        AABB searchArea = arrow.m_20191_().m_82400_(range);
        Vec3 velocityDirection = arrow.m_20184_().m_82541_();
        LivingEntity bestTarget = null;
        double bestScore = -Double.MAX_VALUE;

        for (LivingEntity candidate : level.m_45976_(LivingEntity.class, searchArea)) {
            if (!isValidTarget(arrow, candidate, enchantmentLevel)) {
                continue;
            }

            Vec3 toTarget = targetPoint(candidate).m_82546_(arrow.m_20182_());
            double forwardDot = velocityDirection.m_82526_(toTarget.m_82541_());
            if (forwardDot < MINIMUM_FORWARD_DOT) {
                continue;
            }

            // Prefer targets straight ahead, then closer ones
            double score = (forwardDot * 2.0) - (toTarget.m_82553_() / range);
            if (score > bestScore) {
                bestScore = score;
                bestTarget = candidate;
            }
        }
        return bestTarget;
    }

    /**
     * Checks run cheapest first: identity and tag rejections, then the owner relation, then
     * squared distance against range squared, then a block-collision ray to the aim point. Only a
     * ray that misses every block makes the candidate valid.
     */
    private static boolean isValidTarget(AbstractArrow arrow, LivingEntity candidate, int enchantmentLevel) {
        if (candidate == null
                || !candidate.m_6084_()
                || candidate == arrow.m_19749_()
                || candidate.getPersistentData().m_128471_(CODACLYSM_FISH_TAG)
                || candidate instanceof Player player && player.m_5833_()) {
            return false;
        }

        Entity owner = arrow.m_19749_();
        if (owner != null && owner.m_7307_(candidate)) {
            return false;
        }

        double range = TRACKING_RANGE[enchantmentLevel];
        if (candidate.m_20280_(arrow) > range * range) {
            return false;
        }

        return arrow.m_9236_().m_45547_(new ClipContext(arrow.m_20182_(), targetPoint(candidate), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, arrow)).m_6662_() == HitResult.Type.MISS;
    }

    /**
     * Changes direction but never speed: the blended direction is renormalized and rescaled to the
     * original speed, so seeking cannot accelerate the arrow.
     */
    private static void steerToward(AbstractArrow arrow, LivingEntity target, int enchantmentLevel) {
        Vec3 velocity = arrow.m_20184_();
        double speed = velocity.m_82553_();
        if (speed < 0.05D) {
            return;
        }

        Vec3 targetPosition = targetPoint(target);
        // Lead the target by its motion over the estimated flight time
        double travelTicks = Math.min(MAX_LEAD_TICKS, targetPosition.m_82554_(arrow.m_20182_()) / speed);
        Vec3 predictedPosition = targetPosition.m_82549_(target.m_20184_().m_82490_(travelTicks));
        Vec3 desiredDirection = predictedPosition.m_82546_(arrow.m_20182_()).m_82541_();
        double steering = STEERING_STRENGTH[enchantmentLevel];
        Vec3 newDirection = velocity.m_82541_().m_82490_(1.0 - steering)
                .m_82549_(desiredDirection.m_82490_(steering))
                .m_82541_();
        arrow.m_20256_(newDirection.m_82490_(speed));
        arrow.f_19812_ = true;
    }

    /**
     * Aims 60% of the way up the m_20206_ value above the entity's position, so 1.8 gives a point
     * 1.08 above it.
     */
    private static Vec3 targetPoint(LivingEntity target) {
        return target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.60, 0.0);
    }

    private static LivingEntity resolveTarget(ServerLevel level, UUID targetId) {
        if (targetId == null) {
            return null;
        }
        Entity entity = level.m_8791_(targetId);
        return entity instanceof LivingEntity living ? living : null;
    }

    private static int getLevel(ItemStack stack) {
        if (!WeaponCompatibility.isBowLike(stack)) {
            return 0;
        }
        return EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.SEEKING.get(), stack);
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        TRACKED_ARROWS.removeIf(tracked -> tracked.arrow().m_9236_() == event.getLevel());
    }

    /**
     * Per-arrow state: the level is fixed at creation, while the target UUID and next search tick
     * change in steerArrows. The target is held as a UUID and resolved each tick, not kept as an
     * entity reference.
     */
    private static final class TrackedArrow {
        private final AbstractArrow arrow;
        private final int level;
        private UUID targetId;
        private long nextTargetSearchTick;

        private TrackedArrow(AbstractArrow arrow, int level, UUID targetId, long nextTargetSearchTick) {
            this.arrow = arrow;
            this.level = level;
            this.targetId = targetId;
            this.nextTargetSearchTick = nextTargetSearchTick;
        }

        private AbstractArrow arrow() {
            return arrow;
        }

        private int level() {
            return level;
        }

        private UUID targetId() {
            return targetId;
        }

        private void setTargetId(UUID targetId) {
            this.targetId = targetId;
        }

        private long nextTargetSearchTick() {
            return nextTargetSearchTick;
        }

        private void setNextTargetSearchTick(long nextTargetSearchTick) {
            this.nextTargetSearchTick = nextTargetSearchTick;
        }
    }
}
