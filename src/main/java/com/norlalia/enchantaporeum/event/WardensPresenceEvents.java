/*
 * Tags arrows shot from a weapon carrying the Warden's Presence enchantment, then runs a one-shot
 * effect when such an arrow first lands. rememberEnchantment copies the weapon's level into the
 * arrow's persistent data at spawn. awakenPresence reads that level, passes a per-effect cooldown,
 * marks the arrow awakened, then may convert ground blocks, affect the hit target and nearby
 * wardens, spawn tendrils, trigger a shrieker and play effects. A kill by an awakened arrow queues
 * a bloom, and the server tick advances blooms and tendrils and drops expired ones. The static
 * BLOOMS and TENDRILS lists are shared by every level and purged per level on unload.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentEnablement;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.ProjectileSourceData;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SculkSpreader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SculkShriekerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WardensPresenceEvents {
    /**
     * Persistent-data key for the enchantment level copied from the weapon; awakenPresence reads
     * it back through EnchantmentEnablement.rank.
     */
    private static final String LEVEL_TAG = "enchantaporeum:wardens_presence_level";
    /**
     * Set once an arrow's impact effect has run, so later impacts of the same arrow are skipped
     * and bloomOnDeath can recognise kills made by it.
     */
    private static final String AWAKENED_TAG = "enchantaporeum:wardens_presence_awakened";
    /**
     * Horizontal search reach for shriekers; distances are compared against its square, 144.
     */
    private static final int SHRIEKER_RADIUS = 12;
    /**
     * Pending blooms from every level; bloomOnDeath drops the oldest so at most eight are kept,
     * and each record carries its own level.
     */
    private static final List<SculkBloom> BLOOMS = new ArrayList<>();
    /**
     * Live tendrils from every level; removing one must also discard its display segments, or the
     * displays linger until their own expiry.
     */
    private static final List<SculkTendril> TENDRILS = new ArrayList<>();
    private static final int MAX_TENDRILS = 6;
    /**
     * Display entities per tendril; the last one is built as the larger tip.
     */
    private static final int TENDRIL_SEGMENTS = 6;

    private WardensPresenceEvents() {
    }

    @SubscribeEvent
    public static void rememberEnchantment(EntityJoinLevelEvent event) {
        // Each event handler except unload checks this first, so disabling the feature also
        // freezes existing blooms and tendrils in their lists until re-enabled or their level
        // unloads.
        if (!Config.isEnabled("wardens_presence")) {
            return;
        }
        // Only tags when the level's f_46443_ flag is false, the entity is an arrow with a living
        // owner, and ProjectileSourceData treats it as direct ammo.
        if (!event.getLevel().f_46443_
            && event.getEntity() instanceof AbstractArrow arrow
                && arrow.m_19749_() instanceof LivingEntity owner
            && ProjectileSourceData.isDirectAmmo(arrow)) {
            ItemStack weapon = ProjectileSourceData.weapon(
                arrow,
                owner,
                ProjectileSourceData.Family.BOW_LIKE);
            // A weapon without the enchantment yields 0, and then no key is written, so rank later
            // finds nothing for this arrow.
            int level = EnchantmentLevels.getItemEnchantmentLevel(
                ModEnchantments.WARDENS_PRESENCE.get(),
                weapon);
            if (level > 0) {
                arrow.getPersistentData().m_128405_(LEVEL_TAG, level);
            }
        }
    }

    /**
     * HIGH priority runs this before normal-priority listeners, though an event already canceled
     * by an earlier listener is still ignored.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void awakenPresence(
            ProjectileImpactEvent event) {
        if (!Config.isEnabled("wardens_presence")) {
            return;
        }
        // Bails out for canceled impacts, non-arrows, non-server levels, ownerless arrows, a rank
        // of zero or less, or an arrow that already awakened.
        if (event.isCanceled()
                || !(event.getProjectile() instanceof AbstractArrow arrow)
                || !(arrow.m_9236_() instanceof ServerLevel level)
                || !(arrow.m_19749_() instanceof LivingEntity owner)
                || EnchantmentEnablement.rank(
                arrow.getPersistentData(), LEVEL_TAG,
                "wardens_presence") <= 0
                || arrow.getPersistentData().m_128471_(AWAKENED_TAG)) {
            return;
        }
        // A 160-tick cooldown keyed by "wardens_presence"; when it refuses, the arrow is left
        // unmarked, so a later impact of the same arrow may still activate.
        if (!ProjectileEffectCooldowns.tryActivate(
                arrow, owner, level, "wardens_presence", 160,
                "Warden's Presence I")) {
            return;
        }
        // Marked before any effect runs so this arrow never triggers twice.
        arrow.getPersistentData().m_128379_(AWAKENED_TAG, true);

        Vec3 impact = event.getRayTraceResult().m_82450_();
        // Only a living entity counts as the target; block hits and non-living entities leave it
        // null.
        LivingEntity target = event.getRayTraceResult()
                instanceof EntityHitResult entityHit
                && entityHit.m_82443_() instanceof LivingEntity living
                ? living : null;
        // The blot is only made when a block is hit on its upper face.
        if (event.getRayTraceResult()
                instanceof BlockHitResult blockHit
                && blockHit.m_82434_() == Direction.UP) {
            createSculkBlot(level, blockHit.m_82425_());
        }
        if (target != null) {
            // A MobEffectInstance of 80 ticks at amplifier 0, with both boolean flags off.
            target.m_7292_(new MobEffectInstance(
                    MobEffects.f_216964_, 80, 0, false, false));
            // Every warden within a 24-block inflated box around the impact that passes m_6084_,
            // other than the target itself, gets m_219387_ with the target and 35.
            for (Warden warden : level.m_6443_(
                    Warden.class,
                    new AABB(impact, impact).m_82400_(24.0),
                    LivingEntity::m_6084_)) {
                if (warden != target) {
                    warden.m_219387_(target, 35, true);
                }
            }
            awakenTendrils(level, owner, target);
        }
        // The shrieker call takes a ServerPlayer, so it is skipped when the owner is a mob.
        if (owner instanceof ServerPlayer player) {
            awakenNearestShrieker(level, BlockPos.m_274446_(impact), player);
        }
        // Runs for every activation, whether a block, an entity or neither was hit.
        presenceEffects(level, impact);
    }

    /**
     * Reacts only when the killing source's direct entity is an arrow carrying the awakened flag;
     * the particles and sound play even when the game rule below stops the spread.
     */
    @SubscribeEvent
    public static void bloomOnDeath(LivingDeathEvent event) {
        if (!Config.isEnabled("wardens_presence")) {
            return;
        }
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)
                || !(event.getSource().m_7640_() instanceof AbstractArrow arrow)
                || !arrow.getPersistentData().m_128471_(AWAKENED_TAG)) {
            return;
        }
        LivingEntity dead = event.getEntity();
        Vec3 center = dead.m_20182_().m_82520_(0.0D, 0.4D, 0.0D);
        level.m_8767_(ParticleTypes.f_235898_, center.f_82479_, center.f_82480_, center.f_82481_,
                16, 0.35D, 0.35D, 0.35D, 0.07D);
        level.m_8767_(ParticleTypes.f_235900_, center.f_82479_, center.f_82480_, center.f_82481_,
                28, 0.5D, 0.25D, 0.5D, 0.08D);
        level.m_5594_(null, dead.m_20183_(), SoundEvents.f_215740_,
                SoundSource.PLAYERS, 1.0F, 0.72F);
        if (!level.m_46469_().m_46207_(GameRules.f_46132_)) {
            return;
        }

        SculkSpreader spreader = SculkSpreader.m_222254_();
        // Clamps the value from m_213860_ into 4..12, so 2 gives a charge of 4 and 20 gives 12.
        int charge = Mth.m_14045_(dead.m_213860_(), 4, 12);
        BlockPos origin = BlockPos.m_274446_(center);
        spreader.m_222266_(origin, charge);
        // Evicts the oldest until seven remain, so adding the new bloom keeps the list at eight at
        // most.
        while (BLOOMS.size() >= 8) {
            BLOOMS.remove(0);
        }
        // The bloom lives 24 ticks of game time, unless its spreader's m_222283_ collection
        // empties first.
        BLOOMS.add(new SculkBloom(level, origin, spreader, level.m_46467_() + 24L));
    }

    @SubscribeEvent
    public static void tickBlooms(TickEvent.ServerTickEvent event) {
        if (!Config.isEnabled("wardens_presence")) {
            return;
        }
        // Work is done once per server tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Removal goes through the iterator so entries can be dropped mid-loop; each remaining
        // bloom advances its spreader once using the level's random source.
        for (Iterator<SculkBloom> iterator = BLOOMS.iterator();
                iterator.hasNext(); ) {
            SculkBloom bloom = iterator.next();
            if (bloom.level().m_46467_() >= bloom.endTime()
                    || bloom.spreader().m_222283_().isEmpty()) {
                iterator.remove();
                continue;
            }
            bloom.spreader().m_222255_(
                    bloom.level(), bloom.origin(),
                    bloom.level().m_213780_(), true);
        }
        for (Iterator<SculkTendril> tendrils = TENDRILS.iterator();
                tendrils.hasNext(); ) {
            SculkTendril tendril = tendrils.next();
            // A tendril ends when its owner fails m_6084_, is m_213877_, or its end time is
            // reached; its segments are discarded before it leaves the list.
            if (!tendril.owner.m_6084_()
                    || tendril.owner.m_213877_()
                    || tendril.level.m_46467_() >= tendril.endTime) {
                discardTendril(tendril);
                tendrils.remove();
                continue;
            }
            tickTendril(tendril);
        }
    }

    /**
     * Converts a ragged disc of ground around an upward-facing impact and plays effects if
     * anything changed.
     */
    private static void createSculkBlot(ServerLevel level, BlockPos impact) {
        double radius = 2.6D;
        int changed = 0;
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                double distance = Math.sqrt(x * x + z * z);
                // The random term widens the radius per column to under 3.15, so (2,2) at about
                // 2.83 joins when the roll exceeds about 0.42, (3,0) at 3.0 needs above about
                // 0.73, and (3,1) at about 3.16 never joins.
                if (distance > radius
                        + level.m_213780_().m_188500_() * 0.55D) {
                    continue;
                }
                // Convert the topmost exposed block in this column
                for (int y = 2; y >= -2; y--) {
                    BlockPos ground = impact.m_7918_(x, y, z);
                    BlockState state = level.m_8055_(ground);
                    // A block qualifies when it is in the BlockTags.f_215823_ tag and the shape of
                    // the block above it passes the m_83281_ check.
                    if (state.m_204336_(BlockTags.f_215823_)
                            && level.m_8055_(ground.m_7494_())
                            .m_60812_(level, ground.m_7494_()).m_83281_()) {
                        // Counted only when m_7731_ reports a change, but the break ends the
                        // column's search either way.
                        if (level.m_7731_(ground, Blocks.f_220855_.m_49966_(), 3)) {
                            changed++;
                        }
                        break;
                    }
                }
            }
        }
        // Particle count is twice the converted blocks capped at 45, so 10 blocks give 20 and 30
        // give 45; nothing plays when no block changed.
        if (changed > 0) {
            Vec3 center =Vec3.m_82512_(impact).m_82520_(0.0D, 0.5D, 0.0D);
            level.m_8767_(ParticleTypes.f_235900_, center.f_82479_, center.f_82480_, center.f_82481_,
                    Math.min(45, changed * 2), 1.45D, 0.18D, 1.45D, 0.055D);
            level.m_5594_(null, impact, SoundEvents.f_215740_,
                    SoundSource.BLOCKS, 1.0F, 0.62F);
        }
    }

    /**
     * Picks up to two anchor blocks near the target and starts a tendril on each, evicting the
     * oldest tendrils to stay within MAX_TENDRILS.
     */
    private static void awakenTendrils(
            ServerLevel level,
            LivingEntity owner,
            LivingEntity preferredTarget) {
        BlockPos center =preferredTarget.m_20183_();
        List<BlockPos> candidates = new ArrayList<>();
        // Scans 11 by 6 by 11 positions around the target's block position, skipping any with a
        // distance value above 30 or whose chunk, found by shifting block coordinates right by 4,
        // fails m_7232_.
        for (BlockPos pos : BlockPos.m_121940_(
                center.m_7918_(-5, -3, -5),
                center.m_7918_(5, 2, 5))) {
            if (pos.m_123331_(center) > 30.0D
                    || !level.m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4)) {
                continue;
            }
            BlockState state = level.m_8055_(pos);
            // Accepts one of four listed blocks whose upper neighbour's shape passes the m_83281_
            // check.
            if ((state.m_60713_(Blocks.f_220855_)
                    || state.m_60713_(Blocks.f_220857_)
                    || state.m_60713_(Blocks.f_152500_)
                    || state.m_60713_(Blocks.f_220858_))
                    && level.m_8055_(pos.m_7494_())
                    .m_60812_(level, pos.m_7494_()).m_83281_()) {
                candidates.add(pos.m_7949_());
            }
        }
        // Sorted nearest first, so the greedy pick below favours blocks close to the target.
        candidates.sort(java.util.Comparator.comparingDouble(
                pos -> pos.m_123331_(center)));
        // Pick up to two anchors that are not adjacent to each other
        List<BlockPos> selected = new ArrayList<>();
        for (BlockPos candidate : candidates) {
            // A candidate whose distance value to any chosen anchor is below 4 is skipped, which
            // spreads the two anchors apart.
            if (selected.stream().anyMatch(
                    existing -> existing.m_123331_(candidate) < 4.0D)) {
                continue;
            }
            selected.add(candidate);
            if (selected.size() >= 2) {
                break;
            }
        }
        long now = level.m_46467_();
        for (int index = 0; index < selected.size(); index++) {
            // Eviction happens per anchor, so adding two tendrils at the cap removes the two
            // oldest, each with its displays discarded.
            while (TENDRILS.size() >= MAX_TENDRILS) {
                discardTendril(TENDRILS.remove(0));
            }
            BlockPos anchor = selected.get(index);
            List<Display.BlockDisplay> segments = new ArrayList<>();
            // Segments expire through TemporaryVisualEntityManager at now + 180, twenty ticks
            // after the tendril's own end at now + 160; all start on top of the anchor and
            // animateTendril moves them.
            for (int segment = 0; segment < TENDRIL_SEGMENTS;
                    segment++) {
                Display.BlockDisplay display
                        = createTendrilSegment(
                        level, segment == TENDRIL_SEGMENTS - 1, now + 180L);
                if (display != null) {
                    display.m_6034_(anchor.m_123341_() + 0.5D,
                            anchor.m_123342_() + 1.01D,
                            anchor.m_123343_() + 0.5D);
                    segments.add(display);
                }
            }
            // A tendril is kept only if at least one segment spawned; strikes are staggered, 18
            // ticks for the first anchor and 27 for the second.
            if (!segments.isEmpty()) {
                TENDRILS.add(new SculkTendril(
                        level, anchor, owner, preferredTarget,
                        segments, now, now + 160L, now + 18L + index * 9L));
                level.m_8767_(ParticleTypes.f_235898_,
                        anchor.m_123341_() + 0.5D, anchor.m_123342_() + 1.05D,
                        anchor.m_123343_() + 0.5D, 10, 0.25D, 0.12D,
                        0.25D, 0.045D);
                level.m_5594_(null, anchor,
                        SoundEvents.f_144212_,
                        SoundSource.BLOCKS, 0.75F, 0.72F);
            }
        }
    }

    /**
     * Each tick retargets, strikes when due, and then repositions the segments.
     */
    private static void tickTendril(SculkTendril tendril) {
        long now = tendril.level.m_46467_();
        // Retargets when the current target became invalid and also every tenth game tick, so a
        // nearer entity can take over.
        if (!validTarget(tendril, tendril.target)
                || now % 10L == 0L) {
            tendril.target = findTarget(tendril);
        }
        if (tendril.target != null && now >= tendril.nextStrike) {
            LivingEntity target = tendril.target;
            // Player owners get the player damage source variant; other owners get the mob
            // variant.
            DamageSource slapDamage = tendril.owner instanceof Player player
                    ? tendril.level.m_269111_().m_269075_(player)
                    : tendril.level.m_269111_().m_269333_(tendril.owner);
            // Knockback is applied only when m_6469_ reports the 1.5 damage landed.
            if (target.m_6469_(slapDamage, 1.5F)) {
                // Knock the target horizontally away from the anchor
                Vec3 outward = target.m_20182_()
                        .m_82546_(Vec3.m_82512_(tendril.anchor))
                        .m_82542_(1.0D, 0.0D, 1.0D);
                // Push is scaled by one minus the clamped attribute value: 0.5 gives 0.21
                // horizontally and 0.06 upward, and 1.0 gives none.
                double resistance = Mth.m_14008_(
                        target.m_21133_(
                                Attributes.f_22278_), 0.0D, 1.0D);
                // The length check avoids normalizing a near-zero vector when the target stands
                // over the anchor's centre.
                if (outward.m_82556_() > 0.001D && resistance < 1.0D) {
                    Vec3 slap = outward.m_82541_()
                            .m_82490_(0.42D * (1.0D - resistance));
                    target.m_20256_(target.m_20184_().m_82520_(
                            slap.f_82479_, 0.12D * (1.0D - resistance), slap.f_82481_));
                    target.f_19864_ = true;
                }
            }
            // Timing advances even when the damage was refused, so strikes come every 40 ticks
            // while a target exists; lastStrike drives the reach animation.
            tendril.lastStrike = now;
            tendril.nextStrike = now + 40L;
            tendril.level.m_8767_(ParticleTypes.f_235900_,
                    target.m_20185_(), target.m_20188_(), target.m_20189_(),
                    13, 0.24D, 0.28D, 0.24D, 0.08D);
            tendril.level.m_5594_(null, target.m_20183_(),
                    SoundEvents.f_215778_,
                    SoundSource.HOSTILE, 0.7F, 1.28F);
        }
        animateTendril(tendril, now);
    }

    /**
     * Returns the valid living entity nearest the anchor centre within a box of half-size 7, or
     * null when none qualifies.
     */
    private static LivingEntity findTarget(SculkTendril tendril) {
        Vec3 center = Vec3.m_82512_(tendril.anchor);
        return tendril.level.m_6443_(
                        LivingEntity.class,
                        new AABB(center, center).m_82400_(7.0D),
                        target -> validTarget(tendril, target)).stream()
                .min(Comparator.comparingDouble(
                        target -> target.m_20238_(center)))
                .orElse(null);
    }

    private static boolean validTarget(
            SculkTendril tendril, LivingEntity target) {
        // Rejects null, entities failing m_6084_, removed ones, the owner, wardens, entities the
        // owner's m_7307_ accepts, and anything with a distance value above 49, the square of 7,
        // which also trims the box corners.
        if (target == null
                || !target.m_6084_()
                || target.m_213877_()
                || target == tendril.owner
                || target instanceof Warden
                || tendril.owner.m_7307_(target)
                || target.m_20238_(
                Vec3.m_82512_(tendril.anchor)) > 49.0D) {
            return false;
        }
        // Non-players pass here; players pass only when both m_7500_ and m_5833_ are false.
        return !(target instanceof Player player)
                || (!player.m_7500_()
                && !player.m_5833_());
    }

    /**
     * Repositions the segments along a swaying curve that reaches toward the target around each
     * strike.
     */
    private static void animateTendril(SculkTendril tendril, long now) {
        Vec3 base =Vec3.m_82539_(tendril.anchor)
                .m_82520_(0.0D, 1.02D, 0.0D);
        double age =now - tendril.startTime;
        // Growth ramps from 0 to 1 over the first 10 ticks, so at age 5 segments sit halfway
        // between base and curve.
        double growth = Mth.m_14008_(age / 10.0D, 0.0D, 1.0D);
        // The m_121878_ term gives each anchor its own phase, so neighbouring tendrils do not sway
        // in step.
        double swayAngle = now * 0.13D
                + tendril.anchor.m_121878_() * 0.00003D;
        Vec3 idleTip = base.m_82520_(
                Math.cos(swayAngle) * 0.34D,
                1.65D,
                Math.sin(swayAngle) * 0.34D);

        // Reach out just before a strike, hold briefly, then retract
        double reach = 0.0D;
        if (tendril.target != null) {
            long sinceStrike = now - tendril.lastStrike;
            long untilStrike = tendril.nextStrike - now;
            // Reach is 1 for 4 ticks after a strike, falls over the next 9 (8 ticks after gives
            // about 0.56), and rises over the 8 ticks before the next one (2 ticks before gives
            // 0.75); the initial lastStrike makes sinceStrike huge, so only the approach branch
            // applies before the first strike.
            if (sinceStrike >= 0L && sinceStrike <= 4L) {
                reach = 1.0D;
            } else if (sinceStrike > 4L && sinceStrike <= 13L) {
                reach = 1.0D - ((double) (sinceStrike - 4L) / 9.0D);
            } else if (untilStrike >= 0L && untilStrike <= 8L) {
                reach = 1.0D - (double) untilStrike / 8.0D;
            }
        }

        // With a target, reach is the blend factor from the idle tip toward a point 0.18 below the
        // target's m_146892_ position.
        Vec3 end = tendril.target == null
                ? idleTip
                : idleTip.m_165921_(tendril.target.m_146892_()
                .m_82520_(0.0D, -0.18D, 0.0D), reach);

        Vec3 forward = end.m_82546_(base)
                .m_82542_(1.0D, 0.0D, 1.0D);
        // Sideways direction is the horizontal forward turned a quarter turn as (-z, 0, x); when
        // end is almost straight above the base, the x axis is used instead.
        Vec3 perpendicular = forward.m_82556_() < 0.001D
                ? new Vec3(1.0D, 0.0D, 0.0D)
                : new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_).m_82541_();
        // Control point is the midpoint lifted 0.62 and pushed sideways by up to 0.38, giving the
        // bend its own sway.
        Vec3 control = base.m_165921_(end, 0.5D)
            .m_82549_(perpendicular.m_82490_(Math.sin(swayAngle * 1.7D) * 0.38D))
                .m_82520_(0.0D, 0.62D, 0.0D);

        // Place segments along a quadratic Bezier curve from base to end
        for (int index = 0; index < tendril.segments.size(); index++) {
            // t runs from 1/n to 1, so no segment sits on the base and the last one, the tip, sits
            // on end; with six segments t is 1/6, 2/6 and so on.
            double t = (index + 1.0D) / tendril.segments.size();
            double inverse = 1.0D - t;
            Vec3 point = base.m_82490_(inverse * inverse).m_82549_(
                    control.m_82490_(2.0D * inverse * t)).m_82549_(
                    end.m_82490_(t * t));
            // Scales each point toward the base by growth, so the tendril rises out of the block
            // during its first ticks.
            point = base.m_165921_(point, growth);
            tendril.segments.get(index).m_6034_(point.f_82479_, point.f_82480_, point.f_82481_);
        }

        // One particle at the end point every sixth tick.
        if (now % 6L == 0L) {
            tendril.level.m_8767_(ParticleTypes.f_235898_,
                    end.f_82479_, end.f_82480_, end.f_82481_, 1, 0.05D, 0.05D, 0.05D, 0.0D);
        }
    }

    /**
     * Builds one display entity from NBT and adds it to the level, or returns null when m_20615_
     * yields none.
     */
    private static Display.BlockDisplay createTendrilSegment(
            ServerLevel level,
            boolean tip,
            long expiresAt) {
        Display.BlockDisplay display = EntityType.f_268573_.m_20615_(level);
        if (display == null) {
            return null;
        }
        float size = tip ? 0.32F : 0.24F;
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("block_state", NbtUtils.m_129202_(
                (tip ? Blocks.f_220857_ : Blocks.f_220855_).m_49966_()));
        CompoundTag transformation = new CompoundTag();
        // Translation of minus half the size centres the scaled cube on the entity position: 0.16
        // for the 0.32 tip.
        transformation.m_128365_("translation", floats(
                -size * 0.5F, -size * 0.5F, -size * 0.5F));
        transformation.m_128365_("scale", floats(size, size, size));
        // Both rotations use (0, 0, 0, 1), the identity quaternion.
        transformation.m_128365_("left_rotation", floats(0.0F, 0.0F, 0.0F, 1.0F));
        transformation.m_128365_("right_rotation", floats(0.0F, 0.0F, 0.0F, 1.0F));
        tag.m_128365_("transformation", transformation);
        tag.m_128350_("shadow_radius", 0.0F);
        tag.m_128350_("shadow_strength", 0.0F);
        display.m_20258_(tag);
        display.m_20331_(true);
        display.m_20242_(true);
        // Marked before being added to the level, so the expiry covers displays whose tendril is
        // never discarded.
        TemporaryVisualEntityManager.mark(display, expiresAt);
        level.m_7967_(display);
        return display;
    }

    /**
     * Wraps the values as FloatTags in argument order, for NBT vectors and quaternions.
     */
    private static ListTag floats(float... values) {
        ListTag list = new ListTag();
        for (float value : values) {
            list.add(FloatTag.m_128566_(value));
        }
        return list;
    }

    /**
     * Discards each segment not already m_213877_; the caller removes the tendril from TENDRILS.
     */
    private static void discardTendril(SculkTendril tendril) {
        for (Display.BlockDisplay segment : tendril.segments) {
            if (!segment.m_213877_()) {
                segment.m_146870_();
            }
        }
    }

    /**
     * Finds the shrieker nearest the impact within a horizontal radius of 12 and six blocks up or
     * down, and calls m_222841_ on it with the player.
     */
    private static void awakenNearestShrieker(
            ServerLevel level, BlockPos origin, ServerPlayer player) {
        SculkShriekerBlockEntity nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        BlockPos from = origin.m_7918_(
                -SHRIEKER_RADIUS, -6, -SHRIEKER_RADIUS);
        BlockPos to = origin.m_7918_(
                SHRIEKER_RADIUS, 6, SHRIEKER_RADIUS);
        for (BlockPos pos : BlockPos.m_121940_(from, to)) {
            double distance = pos.m_123331_(origin);
            // The cheap distance and chunk checks run before the block entity lookup; a position
            // at equal distance is skipped, so the first one found wins ties.
            if (distance > SHRIEKER_RADIUS * SHRIEKER_RADIUS
                    || distance >= nearestDistance
                    || !level.m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4)) {
                continue;
            }
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity instanceof SculkShriekerBlockEntity shrieker) {
                nearest = shrieker;
                nearestDistance = distance;
            }
        }
        if (nearest != null) {
            nearest.m_222841_(level, player);
        }
    }

    /**
     * Draws three particle rings and plays a layered sound at the impact point.
     */
    private static void presenceEffects(ServerLevel level, Vec3 impact) {
        for (int ring = 1; ring <= 3; ring++) {
            // Rings have 14, 18 and 22 points at radii 1.15, 2.3 and 3.45, each a little higher
            // than the last.
            int points = 10 + ring * 4;
            double radius = ring * 1.15D;
            for (int point = 0; point < points; point++) {
                double angle = Math.PI * 2.0D * point / points;
                level.m_8767_(ParticleTypes.f_235900_,
                        impact.f_82479_ + Math.cos(angle) * radius,
                        impact.f_82480_ + 0.08D + ring * 0.08D,
                        impact.f_82481_ + Math.sin(angle) * radius,
                        1, 0.0D, 0.015D, 0.0D, 0.01D);
            }
        }
        level.m_8767_(ParticleTypes.f_235898_,
                impact.f_82479_, impact.f_82480_ + 0.5D, impact.f_82481_,
                12, 0.65D, 0.45D, 0.65D, 0.035D);
        level.m_8767_(ParticleTypes.f_235902_,
                impact.f_82479_, impact.f_82480_ + 0.35D, impact.f_82481_,
                1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.m_5594_(null, BlockPos.m_274446_(impact),
                SoundEvents.f_215762_,
                SoundSource.HOSTILE, 1.2F, 0.78F);
        level.m_5594_(null, BlockPos.m_274446_(impact),
                SoundEvents.f_215750_,
                SoundSource.PLAYERS, 0.55F, 0.72F);
    }

    /**
     * Drops every bloom and tendril of the unloading level and discards the tendrils' displays;
     * unlike the other handlers it runs whatever the config says.
     */
    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        BLOOMS.removeIf(
                bloom -> bloom.level() == event.getLevel());
        TENDRILS.removeIf(tendril -> {
            if (tendril.level != event.getLevel()) {
                return false;
            }
            discardTendril(tendril);
            return true;
        });
    }

    /**
     * endTime is an absolute game time compared against the level's m_46467_ value.
     */
    private record SculkBloom(ServerLevel level, BlockPos origin,
                              SculkSpreader spreader, long endTime) {
    }

    /**
     * Per-tendril state: target, nextStrike and lastStrike change while ticking; the rest is fixed
     * at creation, and owner is the shooter used for damage and targeting rules.
     */
    private static final class SculkTendril {
        private final ServerLevel level;
        private final BlockPos anchor;
        private final LivingEntity owner;
        private LivingEntity target;
        private final List<Display.BlockDisplay> segments;
        private final long startTime;
        private final long endTime;
        /**
         * Absolute game time of the next allowed strike, moved 40 ticks ahead after each one.
         */
        private long nextStrike;
        // Far in the past, but small enough that now - lastStrike cannot overflow
        private long lastStrike = Long.MIN_VALUE / 2;

        private SculkTendril(
                ServerLevel level,
                BlockPos anchor,
                LivingEntity owner,
                LivingEntity target,
                List<Display.BlockDisplay> segments,
                long startTime,
                long endTime,
                long nextStrike) {
            this.level = level;
            this.anchor = anchor;
            this.owner = owner;
            this.target = target;
            this.segments = segments;
            this.startTime = startTime;
            this.endTime = endTime;
            this.nextStrike = nextStrike;
        }
    }
}
