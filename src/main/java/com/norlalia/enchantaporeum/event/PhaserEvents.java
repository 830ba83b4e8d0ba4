/*
 * Arrows shot from a weapon carrying the phaser enchantment get its level, clamped to 0–3, stored
 * twice in their persistent data when they join a server level. The second copy is a budget of
 * blocks still to pass through. When such an arrow hits a block, findExit steps along its velocity
 * through solid blocks to find where it comes out into air. If it comes out within budget, the
 * impact is cancelled and the budget is reduced. The arrow is then moved to the exit point, or to
 * the first living entity found between the wall face and the next obstacle, keeping its velocity.
 * Any entity found this way is struck through Forge's impact result and the arrow's own entity-hit
 * logic. willPhase runs the same exit test with no side effects.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentEnablement;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.ProjectileSourceData;
import com.norlalia.enchantaporeum.mixin.AbstractArrowInvoker;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PhaserEvents {
    private static final String LEVEL_TAG = "enchantaporeum:phaser_level";
    /**
     * Budget of blocks the arrow may still cross; findExit reads it through
     * EnchantmentEnablement.rank, and phaseThroughBlock lowers it after each phase.
     */
    private static final String REMAINING_TAG = "enchantaporeum:phaser_remaining";
    /**
     * Probe spacing in blocks along the flight line, so about twelve probes fall within each block
     * crossed head-on.
     */
    private static final double SAMPLE_STEP = 0.08;

    private PhaserEvents() {
    }

    @SubscribeEvent
    public static void rememberEnchantment(EntityJoinLevelEvent event) {
        // With the feature disabled, the arrow gets no tags at all.
        if (!Config.isEnabled("phaser")) return;

        // The weapon lookup below needs a living owner, so only server-side arrows with such an
        // owner are tagged.
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof AbstractArrow arrow)
                || !(arrow.m_19749_() instanceof LivingEntity owner)) {
            return;
        }

        ItemStack weapon = ProjectileSourceData.weapon(arrow, owner, ProjectileSourceData.Family.BOW_LIKE);
        // Clamping caps the budget at three blocks; a level of 5, for example, is stored as 3, and
        // a level of 0 writes nothing.
        int level = Mth.m_14045_(EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.PHASER.get(), weapon), 0, 3);
        if (level > 0) {
            arrow.getPersistentData().m_128405_(LEVEL_TAG, level);
            arrow.getPersistentData().m_128405_(REMAINING_TAG, level);
        }
    }

    /**
     * Runs at HIGHEST priority so the impact can be cancelled before other listeners handle the
     * block hit.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void phaseThroughBlock(ProjectileImpactEvent event) {
        if (!(event.getProjectile() instanceof AbstractArrow arrow)
                || !(arrow.m_9236_() instanceof ServerLevel level)
                || !(event.getRayTraceResult() instanceof BlockHitResult hit)) {
            return;
        }

        // A null exit means no budget, too little speed, a wall thicker than the budget, or no air
        // within range; the impact then goes ahead unchanged.
        Exit exit = findExit(level, arrow, hit);
        if (exit == null) {
            return;
        }

        Vec3 velocity = arrow.m_20184_();
        // The entity search uses the pre-move velocity and the original wall hit, so it must run
        // before the arrow is moved.
        EntityHitResult entityHit = findEntityBeyondWall(level, arrow, hit, exit, velocity);
        int remaining = EnchantmentEnablement.rank(arrow.getPersistentData(), REMAINING_TAG, "phaser");
        // Example: a budget of 3 and a 2-block wall leave 1. findExit rejects any wall with more
        // blocks than the budget, so the result is never below zero.
        arrow.getPersistentData().m_128405_(REMAINING_TAG, remaining - exit.blocksCrossed());

        Vec3 destination = entityHit == null ? exit.position : entityHit.m_82450_();
        // The arrow lands on the entity's hit point if one was found; otherwise it lands just past
        // the wall. The velocity is restored so the arrow keeps flying at the same speed.
        arrow.m_6034_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
        arrow.m_20256_(velocity);
        arrow.f_19812_ = true;
        // Cancelling stops the normal block impact, so the arrow does not stick in the wall.
        event.setCanceled(true);

        Vec3 tunnel = exit.position.m_82546_(hit.m_82450_());
        double length = tunnel.m_82553_();
        Vec3 direction = tunnel.m_82541_();
        // Trail particles start 0.20 in and repeat every 0.35 blocks. A 1.1-block tunnel, for
        // example, gets particles at 0.20, 0.55 and 0.90.
        for (double distance = 0.20; distance < length; distance += 0.35) {
            Vec3 point = hit.m_82450_().m_82549_(direction.m_82490_(distance));
            level.m_8767_(ParticleTypes.f_123789_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.025, 0.025, 0.025, 0.0);
        }
        level.m_8767_(ParticleTypes.f_123760_, exit.position.f_82479_, exit.position.f_82480_, exit.position.f_82481_, 12, 0.16, 0.16, 0.16, 0.05);
        level.m_5594_(null, BlockPos.m_274446_(hit.m_82450_()), SoundEvents.f_11757_, SoundSource.PLAYERS, 0.35F, 1.65F);

        if (entityHit != null) {
            // The entity is struck only after the arrow has been placed at the hit point.
            hitEntityNormally(level, arrow, entityHit);
        }
    }

    /**
     * Read-only check: it looks up the budget and block shapes but changes no tags, position or
     * velocity.
     */
    public static boolean willPhase(AbstractArrow arrow, BlockHitResult hit) {
        return arrow.m_9236_() instanceof ServerLevel level && findExit(level, arrow, hit) != null;
    }

    /**
     * Returns the air point just past the wall plus the number of distinct solid blocks crossed,
     * or null if the arrow cannot pass.
     */
    private static Exit findExit(ServerLevel level, AbstractArrow arrow, BlockHitResult hit) {
        int remaining = EnchantmentEnablement.rank(arrow.getPersistentData(), REMAINING_TAG, "phaser");
        Vec3 velocity = arrow.m_20184_();
        // A near-zero velocity has no usable direction to normalise, so phasing is refused.
        if (remaining <= 0 || velocity.m_82556_() < 0.0001) {
            return null;
        }

        Vec3 direction = velocity.m_82541_();
        Vec3 start = hit.m_82450_();
        BlockPos lastSolid = null;
        int blocksCrossed = 0;
        boolean enteredWall = false;
        // Search range grows with the budget: a budget of 2 gives 2 × 1.8 + 1.0 = 4.6 blocks.
        double maxDistance = remaining * 1.8 + 1.0;
        for (double distance = SAMPLE_STEP; distance <= maxDistance; distance += SAMPLE_STEP) {
            Vec3 sample = start.m_82549_(direction.m_82490_(distance));
            BlockPos pos = BlockPos.m_274446_(sample);
            BlockState state = level.m_8055_(pos);
            // A block counts as solid when its collision shape is non-empty, so blocks without a
            // shape do not use up any budget.
            boolean collidable = !state.m_60812_(level, pos).m_83281_();

            if (collidable) {
                enteredWall = true;
                // Consecutive probes inside the same block add only one to the count.
                if (!pos.equals(lastSolid)) {
                    lastSolid = pos.m_7949_();
                    blocksCrossed++;
                    // As soon as the count exceeds the budget, the whole phase is abandoned rather
                    // than stopping partway.
                    if (blocksCrossed > remaining) {
                        return null;
                    }
                }
            } else if (enteredWall) {
                // Bisect between the last solid sample and this air sample to locate the exit surface.
                double solidDistance = Math.max(0.0, distance - SAMPLE_STEP);
                double airDistance = distance;
                // Six halvings shrink the 0.08 interval to 0.08 / 64 = 0.00125 blocks.
                for (int iteration = 0; iteration < 6; iteration++) {
                    double middle = (solidDistance + airDistance) * 0.5;
                    Vec3 middleSample = start.m_82549_(direction.m_82490_(middle));
                    BlockPos middlePos = BlockPos.m_274446_(middleSample);
                    if (!level.m_8055_(middlePos).m_60812_(level, middlePos).m_83281_()) {
                        solidDistance = middle;
                    } else {
                        airDistance = middle;
                    }
                }

                // The 0.002 nudge is larger than the final interval, so the exit point lands past
                // the air bound, outside the last solid block.
                Vec3 preciseExit = start.m_82549_(direction.m_82490_(airDistance + 0.002));
                return new Exit(preciseExit, blocksCrossed);
            }
        }
        // Reached when the range runs out while still inside solid blocks, or when no solid block
        // was met at all.
        return null;
    }

    /**
     * Searches a segment that starts just inside the hit face and ends either at the next block
     * after the exit or one flight step beyond it. Entities inside the wall's span therefore count
     * too.
     */
    private static EntityHitResult findEntityBeyondWall(
            ServerLevel level,
            AbstractArrow arrow,
            BlockHitResult wallHit,
            Exit exit,
            Vec3 velocity
    ) {
        if (velocity.m_82556_() < 0.0001) {
            return null;
        }

        Vec3 direction = velocity.m_82541_();
        Vec3 start = wallHit.m_82450_().m_82549_(direction.m_82490_(0.002));
        // The reach past the exit is the arrow's speed, but never less than one block. A speed of
        // 3.0 reaches 3 blocks; a speed of 0.5 still reaches 1.
        Vec3 proposedEnd = exit.position.m_82549_(direction.m_82490_(Math.max(1.0, velocity.m_82553_())));
        HitResult nextBlock = level.m_45547_(new ClipContext(
                exit.position,
                proposedEnd,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                arrow
        ));
        Vec3 end = nextBlock.m_6662_() == HitResult.Type.BLOCK
                ? nextBlock.m_82450_()
                : proposedEnd;
        // Padding the box by one block on every side keeps entities whose hitboxes only overlap
        // the segment among the candidates.
        AABB search = new AABB(start, end).m_82400_(1.0);
        // Squared distance, as the entity search compares squared distances.
        double maximumDistance = start.m_82557_(end);
        return ProjectileUtil.m_37287_(
                arrow,
                start,
                end,
                search,
                entity -> entity instanceof LivingEntity
                        && entity.m_6084_()
                        && entity != arrow.m_19749_()
                        && entity.m_6087_()
                        && !entity.m_5833_(),
                maximumDistance
        );
    }

    /**
     * Repeats the normal arrow-hits-entity path for a hit that the cancelled block impact never
     * reached. A null or SKIP_ENTITY result leaves the entity untouched. STOP_AT_CURRENT_NO_DAMAGE
     * discards the arrow, and STOP_AT_CURRENT broadcasts entity event 0 first.
     */
    private static void hitEntityNormally(ServerLevel level, AbstractArrow arrow, EntityHitResult hit) {
        var impactResult = ForgeEventFactory.onProjectileImpactResultNullable(arrow, hit);
        if (impactResult == null || impactResult == ProjectileImpactEvent.ImpactResult.SKIP_ENTITY) {
            return;
        }
        if (impactResult == ProjectileImpactEvent.ImpactResult.STOP_AT_CURRENT_NO_DAMAGE) {
            arrow.m_146870_();
            return;
        }
        if (impactResult == ProjectileImpactEvent.ImpactResult.STOP_AT_CURRENT) {
            level.m_7605_(arrow, (byte) 0);
        }
        // A listener or the broadcast may already have removed the arrow, and a removed arrow must
        // not strike.
        if (arrow.m_213877_()) {
            return;
        }
        ((AbstractArrowInvoker) arrow).enchantaporeum$hitEntity(hit);
        arrow.f_19812_ = true;
    }

    /**
     * Holds the air point just past the wall and the number of distinct solid blocks crossed
     * there, which is subtracted from the budget.
     */
    private record Exit(Vec3 position, int blocksCrossed) {
    }
}
