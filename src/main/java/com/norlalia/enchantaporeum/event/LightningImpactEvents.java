/*
 * Adds the Thunderous Retort behaviour to arrows fired from bow-like weapons. When an arrow joins
 * a server level, its weapon's enchantment level is stored in the arrow's persistent data and its
 * damage is raised. On impact, that stored level picks a lightning pattern: a single strike, a
 * five-strike plus shape, or a five-strike diagonal shape. Strikes move to a nearby conductor or
 * lightning rod when one is found. Two static lists carry work across ticks: fire cleanups and
 * water paralyses, which the server tick handler drains and the unload handler clears per level.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.ProjectileSourceData;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;
import com.norlalia.enchantaporeum.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LightningImpactEvents {
    /**
     * Written by rememberEnchantment and read by createLightningPattern, because the weapon is no
     * longer at hand when the arrow lands.
     */
    private static final String LEVEL_TAG = "enchantaporeum:lightning_impact_level";
    /**
     * Set once a pattern has fired, so later impact events from the same arrow do nothing.
     */
    private static final String TRIGGERED_TAG = "enchantaporeum:lightning_impact_triggered";
    /**
     * Kept on the shooter, not the weapon, and reset at the start of each use so the crackle plays
     * once per draw.
     */
    private static final String CHARGE_SOUND_PLAYED_TAG = "enchantaporeum:lightning_impact_charge_sound";
    /**
     * Indexed by the clamped level 0..5, so it needs six entries; index 0 is never used because
     * level 0 returns early.
     */
    private static final double[] BONUS_DAMAGE = {0.0D, 0.75D, 1.25D, 1.75D, 2.0D, 2.5D};
    private static final double PATTERN_RADIUS = 2.5D;
    private static final int LIGHTNING_ROD_RANGE = 16;
    private static final double FIRELESS_STRIKE_RADIUS = 1.5D;
    private static final float FIRELESS_STRIKE_DAMAGE = 3.5F;
    private static final int FIRE_CLEANUP_DELAY_TICKS = 60;
    private static final int FIRE_CLEANUP_RADIUS = 4;
    /**
     * Filled by scheduleFireCleanup and drained in cleanUpTemporaryFire once each entry's game
     * time is reached.
     */
    private static final List<FireCleanup> PENDING_FIRE_CLEANUPS = new ArrayList<>();
    /**
     * At most one entry per target, because paralyzeInWater removes any earlier entry for the same
     * target first.
     */
    private static final List<WaterParalysis> WATER_PARALYSES = new ArrayList<>();

    private LightningImpactEvents() {
    }

    @SubscribeEvent
    public static void rememberEnchantment(EntityJoinLevelEvent event) {
        // Runs only when the level's f_46443_ flag is false, the arrow has a living owner, and
        // ProjectileSourceData treats it as direct ammo.
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof AbstractArrow arrow)
                || !(arrow.m_19749_() instanceof LivingEntity owner)
                || !ProjectileSourceData.isDirectAmmo(arrow)) {
            return;
        }

        ItemStack sourceWeapon = ProjectileSourceData.weapon(arrow, owner, ProjectileSourceData.Family.BOW_LIKE);
        int level = getLevel(sourceWeapon);
        if (level == 0) {
            return;
        }

        arrow.getPersistentData().m_128405_(LEVEL_TAG, level);
        // Adds the bonus to the value read by m_36789_ and writes it back, so a level 3 weapon
        // adds 1.75.
        arrow.m_36781_(arrow.m_36789_() + BONUS_DAMAGE[level]);
    }

    @SubscribeEvent
    public static void resetChargeSound(LivingEntityUseItemEvent.Start event) {
        // Only levels 4 and 5 get the full-charge crackle, matching the check in
        // playSoundAtFullCharge.
        if (!event.getEntity().m_9236_().f_46443_ && getLevel(event.getItem()) >= 4) {
            event.getEntity().getPersistentData().m_128379_(CHARGE_SOUND_PLAYED_TAG, false);
        }
    }

    @SubscribeEvent
    public static void playSoundAtFullCharge(LivingEntityUseItemEvent.Tick event) {
        LivingEntity entity = event.getEntity();
        ItemStack weapon = event.getItem();

        if (entity.m_9236_().f_46443_ || getLevel(weapon) < 4) {
            return;
        }

        // A bow counts as fully drawn after 20 ticks; a crossbow uses the charge time CrossbowItem
        // reports for this stack.
        int requiredCharge;
        if (WeaponCompatibility.isBow(weapon)) {
            requiredCharge = 20;
        } else if (WeaponCompatibility.isCrossbow(weapon)) {
            requiredCharge = CrossbowItem.m_40939_(weapon);
        } else {
            return;
        }

        // Elapsed ticks are the item's total use duration minus the ticks left. For example, with
        // a total of 72000 and 71980 left, 20 have passed, which is a full bow draw.
        int elapsedCharge = weapon.m_41779_() - event.getDuration();
        CompoundTag data = entity.getPersistentData();
        // The stored flag stops the sound repeating on every later tick while the use is held.
        if (elapsedCharge >= requiredCharge && !data.m_128471_(CHARGE_SOUND_PLAYED_TAG)) {
            data.m_128379_(CHARGE_SOUND_PLAYED_TAG, true);
            entity.m_9236_().m_5594_(
                    null,
                    entity.m_20183_(),
                    ModSounds.ELECTRIC_CRACKLE.get(),
                    SoundSource.PLAYERS,
                    0.9F,
                    0.95F + entity.m_217043_().m_188501_() * 0.1F
            );
        }
    }

    @SubscribeEvent
    public static void createLightningPattern(ProjectileImpactEvent event) {
        if (!(event.getProjectile() instanceof AbstractArrow arrow)
                || !(arrow.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        CompoundTag data = arrow.getPersistentData();
        int enchantmentLevel = data.m_128451_(LEVEL_TAG);
        // A zero level means rememberEnchantment stored nothing, because a missing int tag reads
        // back as zero.
        if (enchantmentLevel == 0 || data.m_128471_(TRIGGERED_TAG)) {
            return;
        }
        // The cooldown is 100 ticks at level 4 and above and 40 below. If it is still running, the
        // triggered flag is not set, so a later impact by the same arrow can try again.
        if (!(arrow.m_19749_() instanceof LivingEntity owner)
                || !ProjectileEffectCooldowns.tryActivate(
                arrow,
                owner,
                level,
                "thunderous_retort",
                enchantmentLevel >= 4 ? 100 : 40,
                "Thunderous Retort " + enchantmentLevel
        )) {
            return;
        }

        data.m_128379_(TRIGGERED_TAG, true);

        Vec3 impact = event.getRayTraceResult().m_82450_();
        // A conductor takes priority, and the block scan for a lightning rod runs only when no
        // conductor is found.
        LivingEntity conductor = ConductionEvents.findNearestConductor(level, impact);
        boolean redirectedToConductor = conductor != null;
        BlockPos lightningRod = redirectedToConductor ? null : findNearestLightningRod(level, impact);
        // When redirected, every pattern offset below collapses onto the single redirected point,
        // so all five strikes land in the same place.
        boolean redirected = redirectedToConductor || lightningRod != null;
        if (redirectedToConductor) {
            impact = conductor.m_20182_();
        } else if (lightningRod != null) {
            impact = Vec3.m_82512_(lightningRod);
        }
        LivingEntity directTarget = event.getRayTraceResult() instanceof EntityHitResult entityHit
                && entityHit.m_82443_() instanceof LivingEntity living
                ? living
                : null;

        // Paralysis needs a living entity hit directly and a passing m_20072_ check, and it
        // applies at every level, before the pattern is chosen.
        if (directTarget != null && directTarget.m_20072_()) {
            paralyzeInWater(level, directTarget, enchantmentLevel);
        }

        // Level 4 places five fireless damaging strikes in a plus shape, offset 2.5 blocks on x
        // and z. Only the centre strike skips the direct target. With a redirect, the other four
        // still damage everything within reach of the same point, that target included.
        if (enchantmentLevel == 4) {
            spawnFirelessDamagingLightning(level, impact, directTarget, owner);
            spawnFirelessDamagingLightning(level, redirected ? impact : impact.m_82520_(PATTERN_RADIUS, 0.0D, 0.0D), null, owner);
            spawnFirelessDamagingLightning(level, redirected ? impact : impact.m_82520_(-PATTERN_RADIUS, 0.0D, 0.0D), null, owner);
            spawnFirelessDamagingLightning(level, redirected ? impact : impact.m_82520_(0.0D, 0.0D, PATTERN_RADIUS), null, owner);
            spawnFirelessDamagingLightning(level, redirected ? impact : impact.m_82520_(0.0D, 0.0D, -PATTERN_RADIUS), null, owner);
            return;
        }

        // Level 5 uses the four diagonal corners plus the centre. The strikes use visualOnly
        // false, so the fire already present is recorded before the bolts spawn.
        if (enchantmentLevel >= 5) {
            List<Vec3> strikePositions = List.of(
                    impact,
                    redirected ? impact : impact.m_82520_(PATTERN_RADIUS, 0.0D, PATTERN_RADIUS),
                    redirected ? impact : impact.m_82520_(PATTERN_RADIUS, 0.0D, -PATTERN_RADIUS),
                    redirected ? impact : impact.m_82520_(-PATTERN_RADIUS, 0.0D, PATTERN_RADIUS),
                    redirected ? impact : impact.m_82520_(-PATTERN_RADIUS, 0.0D, -PATTERN_RADIUS)
            );
            scheduleFireCleanup(level, strikePositions);
            strikePositions.forEach(position -> spawnLightning(level, position, false, owner));
            return;
        }

        // Levels 1 to 3 make a single strike. It deals area damage only when moved to a conductor;
        // otherwise the bolt is visual and the arrow's own bonus is the only damage.
        if (redirectedToConductor) {
            spawnFirelessDamagingLightning(level, impact, null, owner);
        } else {
            spawnLightning(level, impact, true, owner);
        }
    }

    @SubscribeEvent
    public static void cleanUpTemporaryFire(TickEvent.ServerTickEvent event) {
        // Work is done only in the END phase, so each server tick processes the lists once.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Iterator<FireCleanup> iterator = PENDING_FIRE_CLEANUPS.iterator();
        while (iterator.hasNext()) {
            FireCleanup cleanup = iterator.next();
            if (cleanup.level().m_46467_() < cleanup.removeAtGameTime()) {
                continue;
            }

            for (BlockPos position : cleanup.watchedPositions()) {
                // Only blocks that were not fire when the cleanup was scheduled are removed. Fire
                // that was already burning is left alone.
                if (!cleanup.preExistingFire().contains(position)
                        && cleanup.level().m_8055_(position).m_60713_(Blocks.f_50083_)) {
                    cleanup.level().m_7471_(position, false);
                }
            }

            iterator.remove();
        }

        Iterator<WaterParalysis> paralysisIterator = WATER_PARALYSES.iterator();
        while (paralysisIterator.hasNext()) {
            WaterParalysis paralysis = paralysisIterator.next();
            LivingEntity target = paralysis.target();
            // An entry is dropped once its target fails m_6084_, moves to another level, or its
            // end time is reached.
            if (!target.m_6084_()
                    || target.m_9236_() != paralysis.level()
                    || paralysis.level().m_46467_() >= paralysis.removeAtGameTime()) {
                paralysisIterator.remove();
                continue;
            }

            // Movement is zeroed and f_19864_ is set every tick, so the target stays pinned for as
            // long as the entry lasts.
            target.m_20256_(Vec3.f_82478_);
            target.f_19864_ = true;
            // Particles use the target's own f_19797_ counter, so they appear on roughly every
            // third tick.
            if (target.f_19797_ % 3 == 0) {
                paralysis.level().m_8767_(
                        ParticleTypes.f_175830_,
                        target.m_20185_(),
                        target.m_20186_() + target.m_20206_() * 0.5D,
                        target.m_20189_(),
                        8,
                        target.m_20205_() * 0.45D,
                        target.m_20206_() * 0.35D,
                        target.m_20205_() * 0.45D,
                        0.08D
                );
            }
        }
    }

    private static void paralyzeInWater(ServerLevel level, LivingEntity target, int enchantmentLevel) {
        // Duration grows by 10 ticks per level. Level 1 gives 30 ticks and level 5 gives 70, and
        // the same value drives both the tick-based hold and the three effects.
        int duration = 20 + enchantmentLevel * 10;
        WATER_PARALYSES.removeIf(existing -> existing.target() == target);
        WATER_PARALYSES.add(new WaterParalysis(level, target, level.m_46467_() + duration));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, duration, 9, false, true, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, duration, 9, false, true, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, duration, 4, false, true, true));
        level.m_8767_(
                ParticleTypes.f_175830_,
                target.m_20185_(),
                target.m_20186_() + target.m_20206_() * 0.5D,
                target.m_20189_(),
                35,
                target.m_20205_() * 0.55D,
                target.m_20206_() * 0.45D,
                target.m_20205_() * 0.55D,
                0.18D
        );
    }

    /**
     * Returns 0 for any item that WeaponCompatibility does not count as bow-like, and caps higher
     * levels at 5 so BONUS_DAMAGE stays in range.
     */
    private static int getLevel(ItemStack stack) {
        if (!WeaponCompatibility.isBowLike(stack)) {
            return 0;
        }

        return Math.min(5, EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.THUNDEROUS_RETORT.get(), stack));
    }

    private static BlockPos findNearestLightningRod(ServerLevel level, Vec3 impact) {
        BlockPos center = BlockPos.m_274446_(impact);
        BlockPos nearest = null;
        double nearestDistance = Double.MAX_VALUE;

        // Scans a 33 by 33 by 33 cube around the impact block, which is 35937 positions per call.
        for (BlockPos candidate : BlockPos.m_121940_(
                center.m_7918_(-LIGHTNING_ROD_RANGE, -LIGHTNING_ROD_RANGE, -LIGHTNING_ROD_RANGE),
                center.m_7918_(LIGHTNING_ROD_RANGE, LIGHTNING_ROD_RANGE, LIGHTNING_ROD_RANGE)
        )) {
            if (!level.m_8055_(candidate).m_60713_(Blocks.f_152587_)) {
                continue;
            }

            double distance = candidate.m_203198_(impact.f_82479_, impact.f_82480_, impact.f_82481_);
            // The distance is compared to 16*16, so it is a squared distance; this limits matches
            // to a sphere inside the cube and keeps the closest one. The position is copied with
            // m_7949_ before it is kept, as is done with immutablePosition below.
            if (distance <= LIGHTNING_ROD_RANGE * LIGHTNING_ROD_RANGE && distance < nearestDistance) {
                nearestDistance = distance;
                nearest = candidate.m_7949_();
            }
        }

        return nearest;
    }

    private static void scheduleFireCleanup(ServerLevel level, List<Vec3> strikePositions) {
        Set<BlockPos> watchedPositions = new HashSet<>();
        Set<BlockPos> preExistingFire = new HashSet<>();

        for (Vec3 strikePosition : strikePositions) {
            BlockPos center = BlockPos.m_274446_(strikePosition);
            // Each strike is watched over x and z from -4 to +4 and y from -2 to +4, which is 9 by
            // 7 by 9, or 567 positions. The sets merge any overlap, such as redirected strikes
            // that share one point.
            for (BlockPos position : BlockPos.m_121940_(
                    center.m_7918_(-FIRE_CLEANUP_RADIUS, -2, -FIRE_CLEANUP_RADIUS),
                    center.m_7918_(FIRE_CLEANUP_RADIUS, FIRE_CLEANUP_RADIUS, FIRE_CLEANUP_RADIUS)
            )) {
                BlockPos immutablePosition = position.m_7949_();
                watchedPositions.add(immutablePosition);
                if (level.m_8055_(position).m_60713_(Blocks.f_50083_)) {
                    preExistingFire.add(immutablePosition);
                }
            }
        }

        PENDING_FIRE_CLEANUPS.add(new FireCleanup(level, watchedPositions, preExistingFire, level.m_46467_() + FIRE_CLEANUP_DELAY_TICKS));
    }

    private static void spawnFirelessDamagingLightning(ServerLevel level, Vec3 position, LivingEntity excludedTarget, LivingEntity owner) {
        spawnLightning(level, position, true, owner);

        // The box reaches 1.5 blocks from the strike point on each axis.
        AABB strikeArea = new AABB(position, position).m_82400_(FIRELESS_STRIKE_RADIUS);
        for (LivingEntity target : level.m_45976_(LivingEntity.class, strikeArea)) {
            // Only the excluded target skips this 3.5 damage; it is null for all but the first
            // strike.
            if (target == excludedTarget) {
                continue;
            }

            // The enchantment is marked before damage is applied, so a kill by this strike is tied
            // to Thunderous Retort and its owner.
            EnchantmentDeathMessages.markEnchantment(target, ModEnchantments.THUNDEROUS_RETORT.get(), owner);
            target.m_6469_(level.m_269111_().m_269548_(), FIRELESS_STRIKE_DAMAGE);
        }
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        // Both records hold a ServerLevel, so entries for an unloading level are dropped and the
        // tick handler never reads that level again.
        PENDING_FIRE_CLEANUPS.removeIf(cleanup -> cleanup.level() == event.getLevel());
        WATER_PARALYSES.removeIf(paralysis -> paralysis.level() == event.getLevel());
    }

    private static void spawnLightning(ServerLevel level, Vec3 position, boolean visualOnly, LivingEntity owner) {
        LightningBolt lightning = EntityType.f_20465_.m_20615_(level);
        // If the entity factory returns null, no strike happens, and callers carry on without it.
        if (lightning == null) {
            return;
        }

        lightning.m_6027_(position.f_82479_, position.f_82480_, position.f_82481_);
        lightning.m_20874_(visualOnly);
        // An owner is credited only when it is a ServerPlayer; other living owners spawn an
        // unowned bolt.
        if (owner instanceof ServerPlayer player) {
            lightning.m_20879_(player);
        }
        level.m_7967_(lightning);
    }

    private record FireCleanup(
            ServerLevel level,
            Set<BlockPos> watchedPositions,
            Set<BlockPos> preExistingFire,
            long removeAtGameTime
    ) {
    }

    private record WaterParalysis(ServerLevel level, LivingEntity target, long removeAtGameTime) {
    }
}
