/*
 * Turns a living entity whose persistent data carries a positive TERRORIST count into a homing
 * bomb, working on each server-side tick. Each tick it keeps or finds a target, arms a fuse the
 * first time a target is found, then steers toward the target while beeping and trailing smoke,
 * and explodes when the fuse time is reached. All state lives in one compound under ROOT in the
 * entity's persistent data: the target UUID, the absolute game time the fuse ends, and the armed
 * and detonated flags. Arming happens once: after that the fuse runs even if the target is lost,
 * and the detonated flag makes every later tick return early.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.enchantment.NameTagEnchantment;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TerroristNameTagEvents {
    /**
     * Key of the compound in persistent data; TARGET, FUSE_AT, ARMED and DETONATED are keys inside
     * that compound, and the TERRORIST count is read from it too.
     */
    private static final String ROOT = "EnchantaporeumNameTag";
    private static final String TARGET = "TerroristTarget";
    private static final String FUSE_AT = "TerroristFuseAt";
    private static final String ARMED = "TerroristArmed";
    private static final String DETONATED = "TerroristDetonated";
    /**
     * Fuse length counted from arming, which is five seconds at the standard 20 ticks per second;
     * beep also divides by it to scale pitch.
     */
    private static final int FUSE_TICKS = 100;
    /**
     * Amount the bomber's bounding box is grown on every side for the search, so the area is a box
     * rather than a sphere.
     */
    private static final double SEARCH_RADIUS = 18.0;

    private TerroristNameTagEvents() {
    }

    /**
     * Fires for every living entity each tick, so the early returns must stay cheap and must come
     * before any state is written.
     */
    @SubscribeEvent
    public static void pursueAndDetonate(LivingEvent.LivingTickEvent event) {
        LivingEntity bomber = event.getEntity();
        // Only the server level acts, so targeting, the fuse and the explosion are decided in one
        // place.
        if (!(bomber.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        CompoundTag tag = bomber.getPersistentData().m_128469_(ROOT);
        if (!Config.isEnabled("terrorist")
                || tag.m_128451_(NameTagEnchantment.Kind.TERRORIST.name()) <= 0
                || tag.m_128471_(DETONATED)) {
            return;
        }

        // Game time of the level, compared against the absolute FUSE_AT written at arming.
        long now = level.m_46467_();
        // A stored target that no longer resolves comes back as null here, and its UUID is
        // deleted, which lets the search below run on this same tick.
        LivingEntity target = resolveTarget(level, tag);
        // Unarmed bombers search every tick; armed ones re-search on a staggered 10-tick cycle.
        if (target == null
                && (!tag.m_128471_(ARMED) || now % 10L == Math.floorMod(bomber.m_19879_(), 10))) {
            // Example: an armed bomber with id 23 re-searches only when now % 10 is 3; floorMod
            // keeps a negative id within 0..9, so the check can still match.
            target = findTarget(bomber, level);
            if (target != null) {
                // Stored so that later ticks reuse this target through resolveTarget instead of
                // searching again.
                tag.m_128362_(TARGET, target.m_20148_());
                if (!tag.m_128471_(ARMED)) {
                    // Only the first target arms the bomber, so re-targeting after that keeps the
                    // original fuse end.
                    arm(bomber, level, tag, now);
                }
            }
        }
        // An unarmed bomber that found no target does nothing more this tick.
        if (!tag.m_128471_(ARMED)) {
            return;
        }

        beep(bomber, level, tag, now);
        smokeTrail(bomber, level, now);
        // Both sides are squared distances, so no square root is needed.
        boolean touchingTarget = target != null
                && bomber.m_20280_(target) <= contactDistanceSqr(bomber, target);
        if (target != null && !touchingTarget) {
            flyToward(bomber, target);
        } else if (touchingTarget) {
            // At contact the velocity is cut to 18% each tick to hold the bomber against the
            // target; contact alone never detonates it.
            bomber.m_20256_(bomber.m_20184_().m_82490_(0.18));
            bomber.f_19789_ = 0.0f;
            bomber.f_19812_ = true;
        } else {
            // With no target the velocity keeps 82% each tick, so the bomber slows to a stop
            // instead of stopping at once.
            bomber.m_20256_(bomber.m_20184_().m_82490_(0.82));
        }
        // Detonation depends only on the fuse time, so a bomber that never reaches its target
        // still explodes 100 ticks after arming.
        if (now >= tag.m_128454_(FUSE_AT)) {
            detonate(bomber, level, tag);
        }
    }

    /**
     * Sets the armed flag and the fuse end of now + FUSE_TICKS, then plays one sound and a burst
     * of 10 particles at 0.6 of the bomber's height.
     */
    private static void arm(LivingEntity bomber, ServerLevel level, CompoundTag tag, long now) {
        tag.m_128379_(ARMED, true);
        tag.m_128356_(FUSE_AT, now + FUSE_TICKS);
        bomber.m_20242_(true);
        level.m_5594_(null, bomber.m_20183_(), SoundEvents.f_12512_,
                SoundSource.HOSTILE, 1.0f, 1.08f);
        level.m_8767_(ParticleTypes.f_123762_, bomber.m_20185_(),
                bomber.m_20186_() + bomber.m_20206_() * 0.6, bomber.m_20189_(),
                10, 0.24, 0.30, 0.24, 0.03);
    }

    private static void beep(LivingEntity bomber, ServerLevel level, CompoundTag tag, long now) {
        long remaining = Math.max(0L, tag.m_128454_(FUSE_AT) - now);
        // Beeps speed up as the fuse burns down.
        int interval = remaining > 60L ? 12 : remaining > 30L ? 8 : 4;
        // Beeps fall on ticks where remaining is a multiple of the interval: 96, 84 and 72, then
        // 56, 48, 40 and 32, then every 4 ticks from 28 down to 0.
        if (remaining % interval != 0L) {
            return;
        }
        // progress runs from 0 at a full fuse to 1 at zero, so the pitch climbs from 0.65 to 1.9;
        // with 50 ticks left it is 0.5, which gives pitch 1.275.
        float progress = 1.0f - Mth.m_14036_(remaining / (float) FUSE_TICKS, 0.0f, 1.0f);
        level.m_5594_(null, bomber.m_20183_(), SoundEvents.f_12215_.m_203334_(),
                SoundSource.HOSTILE, 0.9f, 0.65f + progress * 1.25f);
        // In the last 30 ticks the particle type changes and the count doubles from 3 to 6.
        level.m_8767_(remaining <= 30L ? ParticleTypes.f_123744_ : ParticleTypes.f_175830_,
                bomber.m_20185_(), bomber.m_20186_() + bomber.m_20206_() * 0.65, bomber.m_20189_(),
                3 + (remaining <= 30L ? 3 : 0), 0.20, 0.25, 0.20, 0.025);
    }

    private static void smokeTrail(LivingEntity bomber, ServerLevel level, long now) {
        // Smoke appears every other tick, and adding the entity id puts bombers with odd and even
        // ids on alternate ticks.
        if ((now + bomber.m_19879_()) % 2L != 0L) {
            return;
        }
        Vec3 motion = bomber.m_20184_();
        // The puff goes 0.45 opposite the direction of motion; a nearly still bomber gets no
        // offset, so a near-zero vector is never normalized.
        Vec3 behind = motion.m_82556_() > 0.001
                ? motion.m_82541_().m_82490_(-0.45)
                : Vec3.f_82478_;
        double x = bomber.m_20185_() + behind.f_82479_;
        double y = bomber.m_20186_() + bomber.m_20206_() * 0.55 + behind.f_82480_;
        double z = bomber.m_20189_() + behind.f_82481_;
        level.m_8767_(ParticleTypes.f_123762_, x, y, z,
                2, 0.12, 0.13, 0.12, 0.015);
        // The extra particle needs a game time that is a multiple of 8 and also a tick that passed
        // the gate above.
        if (now % 8L == 0L) {
            level.m_8767_(ParticleTypes.f_123755_, x, y, z,
                    1, 0.08, 0.08, 0.08, 0.008);
        }
    }

    /**
     * Aims from the bomber's mid-height to 0.55 of the target's height, sets the new velocity,
     * then turns the bomber to face its motion.
     */
    private static void flyToward(LivingEntity bomber, LivingEntity target) {
        Vec3 destination = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0);
        Vec3 difference = destination.m_82546_(
                bomber.m_20182_().m_82520_(0.0, bomber.m_20206_() * 0.50, 0.0));
        // Returns when the two points are almost the same, because the difference could not be
        // normalized.
        if (difference.m_82556_() < 0.0001) {
            return;
        }
        // The speed is 1.05 when more than 6 blocks away (squared length over 36) and 0.82 when
        // closer.
        Vec3 desired = difference.m_82541_().m_82490_(
                difference.m_82556_() > 36.0 ? 1.05 : 0.82);
        // The new velocity is 35% of the old one plus 65% of the desired one: starting from rest
        // at full speed it goes 0.6825, then about 0.921, and approaches 1.05.
        bomber.m_20256_(bomber.m_20184_().m_82490_(0.35).m_82549_(desired.m_82490_(0.65)));
        bomber.f_19789_ = 0.0f;
        bomber.f_19812_ = true;
        Vec3 motion = bomber.m_20184_();
        double horizontal = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
        // Face the direction of travel (radians to degrees).
        bomber.m_146922_((float) (Mth.m_14136_(motion.f_82481_, motion.f_82479_) * 57.2957763671875) - 90.0f);
        bomber.m_146926_((float) -(Mth.m_14136_(motion.f_82480_, horizontal) * 57.2957763671875));
    }

    /**
     * Looks up the stored UUID in this level only, and keeps the result if it is a living entity
     * passing the same player checks that validTarget uses.
     */
    private static LivingEntity resolveTarget(ServerLevel level, CompoundTag tag) {
        if (!tag.m_128403_(TARGET)) {
            return null;
        }
        Entity entity = level.m_8791_(tag.m_128342_(TARGET));
        if (entity instanceof LivingEntity living && living.m_6084_()
                && (!(living instanceof Player player) || (!player.m_7500_() && !player.m_5833_()))) {
            return living;
        }
        // The UUID is deleted when the entity is missing or no longer qualifies, so the caller can
        // search for a new target on this tick.
        tag.m_128473_(TARGET);
        return null;
    }

    /**
     * Picks the nearest candidate by the same squared distance used for contact, or returns null
     * when the box holds no valid candidate.
     */
    private static LivingEntity findTarget(LivingEntity bomber, ServerLevel level) {
        AABB area = bomber.m_20191_().m_82400_(SEARCH_RADIUS);
        return level.m_6443_(LivingEntity.class, area, candidate -> validTarget(bomber, candidate))
                .stream()
                .min(Comparator.comparingDouble(bomber::m_20280_))
                .orElse(null);
    }

    /**
     * Excludes the bomber itself, entities that fail the alive check, and any other
     * terrorist-marked entity, so bombers never target each other.
     */
    private static boolean validTarget(LivingEntity bomber, LivingEntity candidate) {
        if (candidate == bomber || !candidate.m_6084_() || bomber.m_7307_(candidate)
                || candidate.getPersistentData().m_128469_(ROOT)
                        .m_128451_(NameTagEnchantment.Kind.TERRORIST.name()) > 0) {
            return false;
        }
        if (candidate instanceof Player player && (player.m_7500_() || player.m_5833_())) {
            return false;
        }
        // An unowned bomber may target anything left; an owned bomber skips its owner and any
        // entity with the same owner, for example a pet owned by the same player.
        UUID owner = bomber instanceof OwnableEntity ownable ? ownable.m_21805_() : null;
        if (owner == null) {
            return true;
        }
        if (owner.equals(candidate.m_20148_())) {
            return false;
        }
        return !(candidate instanceof OwnableEntity ownedTarget)
                || !owner.equals(ownedTarget.m_21805_());
    }

    /**
     * Example: two entities 0.6 wide give a reach of 0.65 + 0.6 = 1.25, squared 1.5625; two
     * entities 1.4 wide give 2.05, which is capped at 1.6 and squared to 2.56.
     */
    private static double contactDistanceSqr(LivingEntity bomber, LivingEntity target) {
        double reach = Math.min(1.6, 0.65 + (bomber.m_20205_() + target.m_20205_()) * 0.5);
        return reach * reach;
    }

    private static void detonate(LivingEntity bomber, ServerLevel level, CompoundTag tag) {
        // The flag is set first, so any later tick returns at the top even while this entity still
        // exists.
        tag.m_128379_(DETONATED, true);
        level.m_8767_(ParticleTypes.f_123813_, bomber.m_20185_(),
                bomber.m_20186_() + bomber.m_20206_() * 0.5, bomber.m_20189_(),
                2, 0.15, 0.15, 0.15, 0.0);
        // Explosion power 3.0 at 0.4 of the bomber's height; the NONE interaction mode leaves
        // blocks intact.
        level.m_254849_(bomber, bomber.m_20185_(), bomber.m_20186_() + bomber.m_20206_() * 0.4,
                bomber.m_20189_(), 3.0f, Level.ExplosionInteraction.NONE);
        bomber.m_146870_();
    }
}
