/*
 * Server-side Forge handlers that run ten bow enchantment effects: anchor, parting shot, undertow,
 * stasis, downpour, deadeye, backlash, backshot, ricochet and fission. When an arrow joins a
 * server level, remember reads enchantment levels from the bow-like source weapon and writes them
 * as prefixed integer tags on the arrow, so later handlers work from the arrow's own data rather
 * than the weapon. impact then branches on block hits (phasing check, stasis end, deadeye reset,
 * ricochet, fission) or living-entity hits (backshot, anchor, undertow, parting shot, deadeye,
 * backlash, downpour, fission). Backlash blasts and backshot strikes are queued in two static
 * lists, drained by tickLevel at the END phase and purged on level unload. tickArrow is a public
 * per-arrow tick hook, not an event subscriber, that expires generated child arrows and drives
 * stasis.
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

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AdvancedBowEvents {
    /**
     * Namespace for every tag key this class writes; each NAMES entry is appended to it to form
     * the key for that enchantment's stored level.
     */
    private static final String PREFIX = "enchantaporeum:advanced_";
    /**
     * Marks rain arrows spawned by downpour; CLEANUP is set when such an arrow impacts so
     * tickArrow discards it, and TRIGGERED stops an arrow from calling downpour more than once.
     */
    private static final String DOWNPOUR_CHILD = PREFIX + "downpour_child";
    private static final String DOWNPOUR_CLEANUP = PREFIX + "downpour_cleanup";
    private static final String DOWNPOUR_TRIGGERED = PREFIX + "downpour_triggered";
    /**
     * Marks arrows spawned by fission; TRIGGERED makes fission one-shot per arrow, and children
     * are born with it set so they cannot split again.
     */
    private static final String FISSION_CHILD = PREFIX + "fission_child";
    private static final String FISSION_TRIGGERED = PREFIX + "fission_triggered";
    /**
     * Stored on a hit entity as the game time until which its upward motion is cancelled, but
     * tickLevel only checks players for it.
     */
    private static final String ANCHOR_UNTIL = PREFIX + "anchor_until";

    /**
     * True for downpour or fission children. A missing boolean tag reads as false, so ordinary
     * arrows return false.
     */
    public static boolean isGeneratedChild(AbstractArrow arrow) {
        CompoundTag data = arrow.getPersistentData();
        return data.m_128471_(DOWNPOUR_CHILD) || data.m_128471_(FISSION_CHILD);
    }

    /**
     * Parallel to the enchantment array in remember: index i of both must refer to the same
     * enchantment, or levels are stored under the wrong key. Parting shot is stored as "parting"
     * but looked up with the second name "parting_shot".
     */
    private static final String[] NAMES = {"anchor", "parting", "undertow", "stasis", "downpour", "deadeye", "backlash", "backshot", "ricochet", "fission"};
    /**
     * Pending work shared by every level. Each entry carries its own level and fire time, and
     * entries are only removed once processed or when their level unloads.
     */
    private static final List<DelayedBacklash> BACKLASHES = new ArrayList<>();
    private static final List<PendingBackshot> BACKSHOTS = new ArrayList<>();
    private AdvancedBowEvents() {
    }

    /**
     * Lowest priority means this multiplies whatever amount the higher-priority handlers have
     * already settled on.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void applyMeleePartingBlow(LivingHurtEvent event) {
        // The direct entity is the thing that touched the victim and the second is the one
        // responsible; for a melee hit they are the same entity.
        Entity direct = event.getSource().m_7640_();
        Entity attackerEntity = event.getSource().m_7639_();
        // Only living attackers count, and client-side levels are skipped.
        if (!(attackerEntity instanceof LivingEntity attacker)
                || event.getEntity().m_9236_().f_46443_) {
            return;
        }
        int parting;
        // Melee case: getLevel returns zero unless the main-hand item is bow-like, so only
        // bow-like melee weapons get the bonus.
        if (direct == attackerEntity) {
            parting = getLevel(
                    attacker.m_21205_(),
                    ModEnchantments.PARTING_SHOT.get());
        } else if (direct instanceof ThrownTrident trident) {
            parting = EnchantmentEnablement.rank(
                    trident.getPersistentData(),
                    PREFIX + "parting", "parting_shot");
        } else {
            return;
        }
        if (parting == 0) {
            return;
        }

        // Fraction of the attacker's health that is gone. Example: 5 of 20 health gives 0.75; with
        // parting 2 the multiplier is 1 + 0.75 * (0.35 + 0.5) = 1.6375. At full health the
        // multiplier is exactly 1.
        double missing =
                1.0D - (attacker.m_21223_() / attacker.m_21233_());
        event.setAmount((float)
                (event.getAmount() * (1.0D + missing
                        * (0.35D + parting * 0.25D))));
        // Particle count grows by three per rank, so rank 1 gives 8 particles.
        if (event.getEntity().m_9236_() instanceof ServerLevel level) {
            LivingEntity target = event.getEntity();
            level.m_8767_(
                    ParticleTypes.f_123798_,
                    target.m_20185_(), target.m_20186_() + 1.0D,
                    target.m_20189_(), 5 + parting * 3, 0.3D, 0.4D,
                    0.3D, 0.05D);
            level.m_5594_(
                    null, target.m_20183_(),
                    SoundEvents.f_12316_, SoundSource.PLAYERS, 0.7F,
                    0.9F);
        }
    }

    /**
     * Captures the shooter's bow enchantments onto the arrow at spawn, before any tick or impact
     * handler needs them.
     */
    @SubscribeEvent
    public static void remember(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_
                || !(event.getEntity() instanceof AbstractArrow arrow)) {
            return;
        }
        CompoundTag data = arrow.getPersistentData();
        // Generated children keep pickup disabled and return early, so they never copy
        // enchantments from the owner's weapon and cannot chain further effects.
        if (data.m_128471_(DOWNPOUR_CHILD) || data.m_128471_(FISSION_CHILD)) {
            arrow.f_36705_ =
                    AbstractArrow.Pickup.DISALLOWED;
            return;
        }
        // Arrows without a living owner (for example dispensed ones) get no enchantment data.
        if (!(arrow.m_19749_() instanceof LivingEntity owner)) {
            return;
        }
        Enchantment[] enchants = {
                ModEnchantments.ANCHOR.get(),
                ModEnchantments.PARTING_SHOT.get(),
                ModEnchantments.UNDERTOW.get(),
                ModEnchantments.STASIS.get(),
                ModEnchantments.DOWNPOUR.get(),
                ModEnchantments.DEADEYE.get(),
                ModEnchantments.BACKLASH.get(),
                ModEnchantments.BACKSHOT.get(),
                ModEnchantments.RICOCHET.get(),
                ModEnchantments.FISSION.get()
        };
        // Resolves which bow-like weapon fired the arrow; getLevel still returns zero if the
        // result is not bow-like.
        ItemStack sourceWeapon = ProjectileSourceData
                .weapon(arrow, owner,
                        ProjectileSourceData.Family.BOW_LIKE);
        // Only positive levels are written, so absent keys stand for an unenchanted effect.
        for (int i = 0; i < enchants.length; i++) {
            int value = getLevel(sourceWeapon, enchants[i]);
            if (value > 0) {
                arrow.getPersistentData()
                        .m_128405_(PREFIX + NAMES[i], value);
            }
        }
        // Seeds the bounce counter from the stored ricochet rank; ricochet decrements it on each
        // bounce and stops at zero.
        int ricochet = EnchantmentEnablement.rank(
                arrow.getPersistentData(),
                PREFIX + "ricochet", "ricochet");
        if (ricochet > 0) {
            arrow.getPersistentData().m_128405_(PREFIX + "bounces",
                    ricochet);
        }
    }

    /**
     * Runs once per level per tick after the world has updated, on the server only.
     */
    @SubscribeEvent
    public static void tickLevel(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.level instanceof ServerLevel level)) {
            return;
        }
        // While the anchor deadline is in the future, any upward velocity is zeroed each tick so
        // jumping is suppressed; downward and horizontal motion is untouched. The hurt-marked flag
        // pushes the changed velocity to the client.
        for (ServerPlayer player : level.m_6907_()) {
            if (Config.isEnabled("anchor") && player.getPersistentData()
                    .m_128454_(ANCHOR_UNTIL) > level.m_46467_()) {
                Vec3 movement = player.m_20184_();
                if (movement.f_82480_ > 0.0D) {
                    player.m_20334_(
                            movement.f_82479_, 0.0D,
                            movement.f_82481_);
                    player.f_19864_ = true;
                }
            }
        }

        // Entries not yet due are skipped and stay queued. Due entries fire only if backlash is
        // enabled and the target is alive, but they are removed either way, so a dead target
        // simply drops its blast.
        Iterator<DelayedBacklash> iterator = BACKLASHES.iterator();
        while (iterator.hasNext()) {
            DelayedBacklash blast = iterator.next();
            if (blast.level.m_46467_() < blast.time) {
                continue;
            }
            if (Config.isEnabled("backlash")
                    && blast.target.m_6084_()) {
                // Example: rank 2 gives a 3.0-block inflation of the target's box and 2 + 2 * 1.5
                // = 5 damage. Every living entity in that box is hit, including the original
                // target and the owner if standing nearby.
                double radius = 2.0D + blast.enchantmentLevel * 0.5D;
                for (LivingEntity victim : blast.level.m_6443_(
                        LivingEntity.class,
                        blast.target.m_20191_().m_82400_(radius),
                        LivingEntity::m_6084_)) {
                    // Marked before the damage is applied so a kill from this blast can be
                    // attributed to backlash.
                    EnchantmentDeathMessages
                            .markEnchantment(victim,
                                    ModEnchantments.BACKLASH.get(),
                                    blast.owner);
                    victim.m_6469_(blast.level.m_269111_()
                                    .m_269425_(),
                            2.0F + blast.enchantmentLevel * 1.5F);
                }
                blast.level.m_8767_(ParticleTypes.f_235902_,
                        blast.target.m_20185_(),
                        blast.target.m_20186_() + 1.0D,
                        blast.target.m_20189_(), 1, 0.0D, 0.0D, 0.0D,
                        0.0D);
                blast.level.m_8767_(ParticleTypes.f_123797_,
                        blast.target.m_20185_(),
                        blast.target.m_20186_() + 1.0D,
                        blast.target.m_20189_(), 24, radius * 0.3D,
                        0.6D, radius * 0.3D, 0.15D);
                blast.level.m_5594_(null, blast.target.m_20183_(),
                        SoundEvents.f_11913_, SoundSource.PLAYERS,
                        0.8F, 1.25F);
            }
            iterator.remove();
        }

        // Backshots are scheduled one tick after impact; the same skip, fire, then remove pattern
        // applies.
        Iterator<PendingBackshot> backshots = BACKSHOTS.iterator();
        while (backshots.hasNext()) {
            PendingBackshot strike = backshots.next();
            if (strike.level.m_46467_() < strike.strikeTime) {
                continue;
            }
            if (Config.isEnabled("backshot")
                    && strike.target.m_6084_()) {
                int damage = strike.damage;
                // Critical strikes add a random bonus from zero to damage/2 + 1. Example: damage 6
                // draws nextInt(5), adding 0 to 4.
                if (strike.critical) {
                    damage += strike.target.m_217043_()
                            .m_188503_(damage / 2 + 2);
                }
                // Knockback along the strike direction is only applied when the hurt call reports
                // that damage landed; particles and sound play regardless.
                if (strike.target.m_6469_(
                        strike.level.m_269111_()
                                .m_269418_(strike.arrow,
                                        strike.owner),
                        damage)) {
                    strike.target.m_20256_(
                            strike.target.m_20184_().m_82549_(
                                    strike.direction.m_82490_(
                                            0.12D
                                                    * strike.enchantmentLevel)));
                    strike.target.f_19864_ = true;
                }
                strike.level.m_8767_(ParticleTypes.f_123797_,
                        strike.target.m_20185_(),
                        strike.target.m_20188_(),
                        strike.target.m_20189_(),
                        10 + strike.enchantmentLevel * 4, 0.25D,
                        0.3D, 0.25D, 0.1D);
                strike.level.m_5594_(null, strike.target.m_20183_(),
                        SoundEvents.f_11686_, SoundSource.PLAYERS,
                        0.8F, 0.85F + strike.enchantmentLevel
                                * 0.08F);
            }
            backshots.remove();
        }
    }

    /**
     * Must be called each server tick per arrow. Child arrows are kept unpickable and expire here,
     * then ricochet cleanup and stasis run for arrows that survive.
     */
    public static void tickArrow(ServerLevel level,
                                   AbstractArrow arrow) {
        CompoundTag data = arrow.getPersistentData();
        if (data.m_128471_(DOWNPOUR_CHILD)) {
            arrow.f_36705_ =
                    AbstractArrow.Pickup.DISALLOWED;
            // A downpour child is discarded on the tick after it impacts (cleanup flag) or at 120
            // ticks of age, whichever comes first.
            if (data.m_128471_(DOWNPOUR_CLEANUP) || arrow.f_19797_ >= 120) {
                arrow.m_146870_();
                return;
            }
        }
        if (data.m_128471_(FISSION_CHILD)) {
            arrow.f_36705_ =
                    AbstractArrow.Pickup.DISALLOWED;
            // Fission children have no impact cleanup, so age is their only expiry, at 200 ticks.
            if (arrow.f_19797_ >= 200) {
                arrow.m_146870_();
                return;
            }
        }
        clearLegacyRicochetGrace(arrow);
        tickStasis(level, arrow);
    }

    /**
     * A small state machine in the arrow's tags: on its first eligible tick the arrow saves its
     * velocity, turns off gravity and freezes; each later tick it counts up and searches for a
     * target; it then either launches at a target or, on timeout, resumes its saved velocity, and
     * the done flag ends the cycle.
     */
    private static void tickStasis(ServerLevel level,
                                    AbstractArrow arrow) {
        CompoundTag data = arrow.getPersistentData();
        int enchantmentLevel = EnchantmentEnablement.rank(
                data,
                PREFIX + "stasis", "stasis");
        // Waiting until age 2 lets the arrow move away from the shooter before freezing.
        if (enchantmentLevel == 0 || arrow.f_19797_ < 2) {
            return;
        }
        // After stasis, gravity is turned back on if anything left it off, then nothing more
        // happens.
        if (data.m_128471_(PREFIX + "stasis_done")) {
            if (arrow.m_20068_()) {
                arrow.m_20242_(false);
                arrow.f_19812_ = true;
            }
            return;
        }
        // Runs only on the first waiting tick, so the saved velocity is the real flight velocity
        // and not the frozen zero.
        if (!data.m_128471_(PREFIX + "stasis_waiting")) {
            Vec3 velocity = arrow.m_20184_();
            data.m_128347_(PREFIX + "stasis_x", velocity.f_82479_);
            data.m_128347_(PREFIX + "stasis_y", velocity.f_82480_);
            data.m_128347_(PREFIX + "stasis_z", velocity.f_82481_);
            data.m_128379_(PREFIX + "stasis_waiting", true);
            data.m_128405_(PREFIX + "stasis_ticks", 0);
            arrow.m_20242_(true);
            arrow.m_20256_(Vec3.f_82478_);
            level.m_5594_(null, arrow.m_20183_(),
                    SoundEvents.f_11738_, SoundSource.PLAYERS,
                    0.5F, 1.6F);
        }
        int ticks = data.m_128451_(PREFIX + "stasis_ticks") + 1;
        data.m_128405_(PREFIX + "stasis_ticks", ticks);
        level.m_8767_(ParticleTypes.f_123789_,
                arrow.m_20185_(), arrow.m_20186_(), arrow.m_20189_(), 2,
                0.12D, 0.12D, 0.12D, 0.0D);
        // Search box is the arrow's block inflated by 5 + 2 * rank; rank 1 gives 7 blocks in each
        // direction.
        double range = 5.0D + enchantmentLevel * 2.0D;
        LivingEntity owner = arrow.m_19749_() instanceof LivingEntity living ? living : null;
        // Nearest living entity in the box using default targeting conditions with the owner as
        // the reference entity; the owner may be null for ownerless arrows.
        LivingEntity target = level.m_45963_(LivingEntity.class, TargetingConditions.m_148353_(), owner, arrow.m_20185_(), arrow.m_20186_(), arrow.m_20189_(), new AABB(arrow.m_20183_()).m_82400_(range));
        // The owner is rejected explicitly so the arrow never launches back at its shooter.
        if (target != null && target != owner) {
            // Aims from the arrow to the target's eye position, normalised. Example: rank 2 gives
            // launch speed 2 + 0.7 = 2.7.
            Vec3 direction = target.m_146892_()
                    .m_82546_(arrow.m_20182_()).m_82541_();
            double speed = 2.0D + enchantmentLevel * 0.35D;
            arrow.m_20256_(direction.m_82490_(speed));
            finishStasis(arrow, data);
            level.m_5594_(null, arrow.m_20183_(),
                    SoundEvents.f_11736_, SoundSource.PLAYERS,
                    0.65F, 1.5F);
        } else if (ticks >= 80 + enchantmentLevel * 80) {
            arrow.m_20334_(data.m_128459_(PREFIX + "stasis_x"), data.m_128459_(PREFIX + "stasis_y"), data.m_128459_(PREFIX + "stasis_z"));
            finishStasis(arrow, data);
        }
    }

    /**
     * Sets done and clears waiting so the next tickStasis takes the done branch; restoring gravity
     * and setting the impulse flag makes the new motion take effect.
     */
    private static void finishStasis(
            AbstractArrow arrow, CompoundTag data) {
        data.m_128379_(PREFIX + "stasis_done", true);
        data.m_128379_(PREFIX + "stasis_waiting", false);
        arrow.m_20242_(false);
        arrow.f_19812_ = true;
    }

    /**
     * Highest priority so stored effects alter the arrow, or cancel the event for a ricochet,
     * before lower-priority listeners and the vanilla hit logic see it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void impact(ProjectileImpactEvent event) {
        if (!(event.getProjectile() instanceof AbstractArrow arrow)
                || !(arrow.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        CompoundTag data = arrow.getPersistentData();
        // A downpour child only flags itself for removal on the next tickArrow and returns, so
        // rain arrows never run any enchantment effect.
        if (data.m_128471_(DOWNPOUR_CHILD)) {
            arrow.f_36705_ =
                    AbstractArrow.Pickup.DISALLOWED;
            data.m_128379_(DOWNPOUR_CLEANUP, true);
            return;
        }
        // Fission children likewise skip all effects; only their age limit removes them.
        if (data.m_128471_(FISSION_CHILD)) {
            arrow.f_36705_ =
                    AbstractArrow.Pickup.DISALLOWED;
            return;
        }

        if (event.getRayTraceResult() instanceof BlockHitResult blockHit) {
            // If the arrow will pass through this block, the hit is ignored entirely and no block
            // effect runs.
            if (PhaserEvents.willPhase(arrow, blockHit)) {
                return;
            }
            if (EnchantmentEnablement.rank(data,
                    PREFIX + "stasis", "stasis") > 0) {
                finishStasis(arrow, data);
            }
            // Hitting a block breaks the deadeye streak by removing both streak keys from the
            // owner.
            if (EnchantmentEnablement.rank(data,
                    PREFIX + "deadeye", "deadeye") > 0
                    && arrow.m_19749_() instanceof
                    LivingEntity owner) {
                owner.getPersistentData()
                        .m_128473_(PREFIX + "deadeye_target");
                owner.getPersistentData()
                        .m_128473_(PREFIX + "deadeye_stacks");
            }
            // Ricochet may cancel the event and redirect the arrow; fission is still checked after
            // it, and its triggered flag ensures it splits at most once even across several
            // bounces.
            ricochet(event, arrow, blockHit, level);
            if (EnchantmentEnablement.rank(data,
                    PREFIX + "fission", "fission") > 0
                    && !data.m_128471_(FISSION_TRIGGERED)) {
                data.m_128379_(FISSION_TRIGGERED, true);
                fission(arrow, null, level);
            }
            return;
        }

        // Any non-block impact ends a pending stasis, even if the hit entity is not living.
        if (EnchantmentEnablement.rank(data,
                PREFIX + "stasis", "stasis") > 0) {
            finishStasis(arrow, data);
        }
        // Hits on non-living entities get no entity effects.
        if (!(event.getRayTraceResult() instanceof EntityHitResult entityHit)
                || !(entityHit.m_82443_() instanceof LivingEntity target)) {
            return;
        }

        int backshot = EnchantmentEnablement.rank(
                data,
                PREFIX + "backshot", "backshot");
        // Backshot fires once per arrow; when it does, the arrow is consumed and every later
        // entity effect in this method is skipped.
        if (backshot > 0
                && !data.m_128471_(
                PREFIX + "backshot_done")) {
            data.m_128379_(PREFIX + "backshot_done", true);
            Vec3 incomingVelocity = arrow.m_20184_();
            // Point behind the target: its position minus its normalised look vector times 2.25 +
            // 0.25 * rank, raised to 55 percent of its height. Rank 2 places it 2.75 blocks
            // behind.
            Vec3 behind = target.m_20182_()
                    .m_82546_(target.m_20154_().m_82541_()
                            .m_82490_(2.25D + backshot * 0.25D))
                    .m_82520_(0.0D,
                            target.m_20206_() * 0.55D, 0.0D);
            arrow.m_6034_(
                    behind.f_82479_, behind.f_82480_,
                    behind.f_82481_);
            Vec3 strikeDirection = target.m_20182_()
                    .m_82520_(0.0D,
                            target.m_20206_() * 0.55D, 0.0D)
                    .m_82546_(behind).m_82541_();
            // The strike points from that point to the target's mid-body, at no less than speed
            // 2.4.
            arrow.m_20256_(strikeDirection.m_82490_(
                    Math.max(2.4D,
                            incomingVelocity.m_82553_())));
            // The arrow stops without dealing damage now; the real damage comes from the queued
            // strike next tick.
            event.setImpactResult(
                    ProjectileImpactEvent
                            .ImpactResult
                            .STOP_AT_CURRENT_NO_DAMAGE);
            level.m_8767_(ParticleTypes.f_123760_,
                    behind.f_82479_, behind.f_82480_,
                    behind.f_82481_, 20, 0.3D, 0.5D, 0.3D,
                    0.1D);
            level.m_5594_(null, target.m_20183_(),
                    SoundEvents.f_11757_, SoundSource.PLAYERS,
                    0.8F, 1.25F);
            // Damage is the incoming speed times base damage, clamped to the int range, then
            // rounded up. Example: speed 3.0 and base damage 2.0 give 6; Math.max keeps it at
            // least 1.
            int damage = Mth.m_14165_(
                    Mth.m_14008_(
                            incomingVelocity.m_82553_()
                                    * arrow.m_36789_(),
                            0.0D,
                            Integer.MAX_VALUE));
            // Due one tick later; the critical flag is copied from the arrow so tickLevel can add
            // its random bonus.
            BACKSHOTS.add(new PendingBackshot(
                    level, target, arrow,
                    arrow.m_19749_(), strikeDirection,
                    Math.max(1, damage),
                    arrow.m_36792_(), backshot,
                    level.m_46467_() + 1L));
            arrow.m_146870_();
            return;
        }

        int anchor = EnchantmentEnablement.rank(
                data,
                PREFIX + "anchor", "anchor");
        // Duration is (3 + 2 * rank) seconds in ticks: rank 1 gives 100 ticks. The effect
        // amplifier equals the rank, and the same duration sets the deadline that tickLevel checks
        // for players.
        if (anchor > 0) {
            int duration = (3 + anchor * 2) * 20;
            target.m_7292_(new MobEffectInstance(
                    MobEffects.f_19597_, duration,
                    anchor));
            target.getPersistentData().m_128356_(
                    ANCHOR_UNTIL,
                    level.m_46467_() + duration);
            // Horizontal speed is quartered and vertical speed is forced to at least -0.35 - 0.15
            // * rank downward; Math.min keeps a faster existing fall.
            target.m_20334_(
                    target.m_20184_().f_82479_ * 0.25D,
                    Math.min(-0.35D - anchor * 0.15D,
                            target.m_20184_().f_82480_),
                    target.m_20184_().f_82481_ * 0.25D);
            target.f_19864_ = true;
            level.m_8767_(ParticleTypes.f_123783_,
                    target.m_20185_(),
                    target.m_20186_() + 1.0D,
                    target.m_20189_(), 18, 0.4D, 0.7D, 0.4D,
                    0.03D);
            level.m_5594_(null, target.m_20183_(),
                    SoundEvents.f_11668_, SoundSource.PLAYERS,
                    0.55F, 0.7F);
        }

        int undertow = EnchantmentEnablement.rank(
                data,
                PREFIX + "undertow", "undertow");
        // Undertow runs after anchor and overwrites vertical speed with a fixed -0.65 - 0.25 *
        // rank, halving horizontal speed; with both, undertow's vertical value wins.
        if (undertow > 0) {
            target.m_20334_(
                    target.m_20184_().f_82479_ * 0.5D,
                    -0.65D - undertow * 0.25D,
                    target.m_20184_().f_82481_ * 0.5D);
            target.f_19864_ = true;
            level.m_8767_(ParticleTypes.f_123772_,
                    target.m_20185_(),
                    target.m_20186_() + 1.0D,
                    target.m_20189_(), 25, 0.5D, 0.8D, 0.5D,
                    0.08D);
            level.m_5594_(null, target.m_20183_(),
                    SoundEvents.f_11777_, SoundSource.PLAYERS,
                    0.9F, 0.75F);
        }

        int parting = EnchantmentEnablement.rank(
                data,
                PREFIX + "parting", "parting_shot");
        // Raises the arrow's base damage before the hit is resolved, using the same missing-health
        // multiplier as the melee handler, so full-health shooters gain nothing.
        if (parting > 0
                && arrow.m_19749_() instanceof
                LivingEntity owner) {
            double missing =
                    1.0D - (owner.m_21223_()
                            / owner.m_21233_());
            arrow.m_36781_(arrow.m_36789_() * (1.0D + missing
                            * (0.35D + parting * 0.25D)));
            level.m_8767_(ParticleTypes.f_123798_,
                    target.m_20185_(),
                    target.m_20186_() + 1.0D,
                    target.m_20189_(), 5 + parting * 3, 0.3D,
                    0.4D, 0.3D, 0.05D);
            level.m_5594_(null, target.m_20183_(),
                    SoundEvents.f_12316_, SoundSource.PLAYERS,
                    0.7F, 0.9F);
        }

        int deadeye = EnchantmentEnablement.rank(
                data,
                PREFIX + "deadeye", "deadeye");
        // Needs a living owner because the streak is stored on the owner.
        if (deadeye > 0
                && arrow.m_19749_() instanceof LivingEntity deadeyeOwner) {
            applyDeadeye(arrow, target, deadeyeOwner,
                    deadeye, level);
        }

        int backlash = EnchantmentEnablement.rank(
                data,
                PREFIX + "backlash", "backlash");
        if (backlash > 0) {
            // Detonates 30 ticks after the hit, centred on the target's position at that time.
            BACKLASHES.add(new DelayedBacklash(
                    level, target,
                    arrow.m_19749_(),
                    level.m_46467_() + 30L,
                    backlash));
            level.m_8767_(ParticleTypes.f_123762_,
                    target.m_20185_(),
                    target.m_20186_() + 1.0D,
                    target.m_20189_(), 12, 0.3D, 0.5D, 0.3D,
                    0.02D);
            level.m_5594_(null, target.m_20183_(),
                    SoundEvents.f_11874_, SoundSource.PLAYERS,
                    0.6F, 0.65F);
        }

        int downpour = EnchantmentEnablement.rank(
                data,
                PREFIX + "downpour", "downpour");
        // Spawns 1 + 2 * rank rain arrows, once per arrow; rank 3 gives 7.
        if (downpour > 0
                && !data.m_128471_(DOWNPOUR_TRIGGERED)) {
            data.m_128379_(DOWNPOUR_TRIGGERED, true);
            downpour(arrow, target, level,
                    1 + downpour * 2);
        }

        // On an entity hit the children are given the target for seeking; the block-hit path
        // passes null.
        if (EnchantmentEnablement.rank(
                data,
                PREFIX + "fission", "fission") > 0
                && !data.m_128471_(FISSION_TRIGGERED)) {
            data.m_128379_(FISSION_TRIGGERED, true);
            fission(arrow, target, level);
        }
    }

    /**
     * The streak lives in the owner's tags as the last target's UUID string plus a count. The same
     * target increments the count up to 5; any other target resets it to 1. An absent key reads as
     * an empty string, so the first hit always starts at 1.
     */
    private static void applyDeadeye(
            AbstractArrow arrow, LivingEntity target,
            LivingEntity owner, int levelValue,
            ServerLevel level) {
        CompoundTag memory = owner.getPersistentData();
        String key = PREFIX + "deadeye_target";
        String id = target.m_20148_().toString();
        int stacks = id.equals(memory.m_128461_(key))
                ? Math.min(5, memory.m_128451_(
                                PREFIX + "deadeye_stacks")
                        + 1)
                : 1;
        memory.m_128359_(key, id);
        memory.m_128405_(PREFIX + "deadeye_stacks", stacks);
        // Base damage multiplier is 1 + (stacks - 1) * rank * 0.04; a first hit is unchanged, and
        // rank 3 at 5 stacks gives 1.48.
        arrow.m_36781_(arrow.m_36789_()
                * (1.0D + (stacks - 1) * levelValue * 0.04D));
        level.m_8767_(ParticleTypes.f_123797_,
                target.m_20185_(),
                target.m_20188_(),
                target.m_20189_(), 4 + stacks, 0.2D, 0.2D, 0.2D,
                0.05D);
        level.m_5594_(null, target.m_20183_(),
                SoundEvents.f_11686_, SoundSource.PLAYERS, 0.5F,
                1.0F + stacks * 0.08F);
    }

    /**
     * Spawns count arrows at random points in a 5 by 5 area centred on the target, 7 to 10 blocks
     * above it, each aimed at mid-body with speed 1.5 and spread 4.
     */
    private static void downpour(AbstractArrow source,
                                  LivingEntity target,
                                  ServerLevel level, int count) {
        for (int i = 0; i < count; i++) {
            double x = target.m_20185_()
                    + (target.m_217043_().m_188500_()
                    - 0.5D) * 5.0D;
            double z = target.m_20189_()
                    + (target.m_217043_().m_188500_()
                    - 0.5D) * 5.0D;
            double y = target.m_20186_() + 7.0D
                    + target.m_217043_().m_188500_() * 3.0D;
            Arrow rain = new Arrow(level, x, y, z);
            rain.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
            // Children are marked both as downpour children and as already triggered, so neither
            // remember nor impact can make them rain again.
            rain.getPersistentData().m_128379_(DOWNPOUR_CHILD,
                    true);
            rain.getPersistentData().m_128379_(
                    DOWNPOUR_TRIGGERED, true);
            rain.m_36781_(1.2D);
            Vec3 aim = target.m_20182_()
                    .m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D)
                    .m_82546_(rain.m_20182_());
            rain.m_6686_(aim.f_82479_,
                    aim.f_82480_,
                    aim.f_82481_, 1.5F, 4.0F);
            // Ownership passes on so hits are credited to the shooter; ownerless sources give
            // ownerless rain.
            if (source.m_19749_() != null) {
                rain.m_5602_(source.m_19749_());
            }
            level.m_7967_(rain);
        }
        level.m_8767_(ParticleTypes.f_123796_,
                target.m_20185_(),
                target.m_20186_() + 7.0D,
                target.m_20189_(), 18, 2.0D, 0.3D, 2.0D,
                0.02D);
        level.m_5594_(null, target.m_20183_(),
                SoundEvents.f_12521_, SoundSource.PLAYERS, 0.55F,
                1.5F);
    }

    /**
     * Splits into 2 * rank children spaced evenly around a horizontal circle, alternating between
     * a small and a larger upward tilt. Example: rank 2 gives 4 children 90 degrees apart at speed
     * 1.55, each with 45 percent of the source's base damage but at least 1.
     */
    private static void fission(AbstractArrow source,
                                 LivingEntity target,
                                 ServerLevel level) {
        int enchantmentLevel = EnchantmentEnablement.rank(
                source.getPersistentData(),
                PREFIX + "fission", "fission");
        int count = enchantmentLevel * 2;
        for (int i = 0; i < count; i++) {
            double angle =
                    Math.PI * 2.0D * i / count;
            Vec3 outward = new Vec3(
                    Math.cos(angle),
                    0.15D + (i % 2) * 0.18D, Math.sin(angle))
                    .m_82541_();
            Vec3 spawnOffset = outward.m_82490_(0.8D);
            // Each child starts 0.8 blocks out along its own direction from the source, slightly
            // raised, so children do not overlap the source or each other.
            Arrow child = new Arrow(level, source.m_20185_() + spawnOffset.f_82479_, source.m_20186_() + 0.2D + spawnOffset.f_82480_, source.m_20189_() + spawnOffset.f_82481_);
            child.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
            child.m_36781_(Math.max(1.0D, source.m_36789_() * 0.45D));
            child.m_20256_(
                    outward.m_82490_(
                            1.25D + enchantmentLevel * 0.15D));
            child.getPersistentData().m_128379_(FISSION_CHILD,
                    true);
            child.getPersistentData().m_128379_(
                    FISSION_TRIGGERED, true);
            // The source's seeking level is passed on; trackGeneratedArrow is called after the
            // child is added to the level, with a target that may be null.
            int seekingLevel =
                    SeekingEvents.getStoredLevel(source);
            if (source.m_19749_() != null) {
                child.m_5602_(source.m_19749_());
            }
            level.m_7967_(child);
            SeekingEvents.trackGeneratedArrow(child,
                    seekingLevel, target);
        }
        level.m_8767_(ParticleTypes.f_175830_,
                source.m_20185_(), source.m_20186_(), source.m_20189_(), 18, 0.35D, 0.35D, 0.35D,
                0.18D);
        level.m_5594_(null, source.m_20183_(),
                SoundEvents.f_144243_, SoundSource.PLAYERS, 0.9F,
                1.65F);
    }

    /**
     * Bounces an arrow off a block face by cancelling the impact and giving it reflected velocity.
     * Nothing happens when ricochet is disabled in config, no bounces remain, or speed is below
     * 0.18.
     */
    private static void ricochet(ProjectileImpactEvent event,
                                  AbstractArrow arrow,
                                  BlockHitResult hit,
                                  ServerLevel level) {
        CompoundTag data = arrow.getPersistentData();
        int left = Config.isEnabled("ricochet") ? data.m_128451_(PREFIX + "bounces") : 0;
        Vec3 velocity = arrow.m_20184_();
        double speed = velocity.m_82553_();
        if (left <= 0 || speed < 0.18D) {
            return;
        }
        // Mirror the velocity across the struck face's normal
        Vec3 normal = Vec3.m_82528_(hit.m_82434_().m_122436_());
        // Reflection is v - 2(v.n)n. Example: velocity (1, -1, 0) on a floor with normal (0, 1, 0)
        // has v.n = -1 and reflects to (1, 1, 0). A near-zero result falls back to the face
        // normal.
        Vec3 rawReflection = velocity.m_82546_(normal.m_82490_(2.0D * velocity.m_82526_(normal)));
        if (rawReflection.m_82556_() < 0.0001D) {
            rawReflection = normal;
        }
        Vec3 reflectedDirection = rawReflection.m_82541_();
        double outward = reflectedDirection.m_82526_(normal);
        double minimumOutward = 0.16D;
        // Grazing reflections are tilted off the face until their outward component reaches 0.16,
        // so the arrow cannot skim back into the same block.
        if (outward < minimumOutward) {
            reflectedDirection = reflectedDirection
                    .m_82549_(normal.m_82490_(
                            minimumOutward - outward))
                    .m_82541_();
        }
        int ricochetLevel = Math.max(1,
                EnchantmentEnablement.rank(
                        data,
                        PREFIX + "ricochet",
                        "ricochet"));
        // Keeps 91 to 93 percent of speed, with the rank capped at 3: rank 3 keeps 0.93 times the
        // speed.
        double retainedSpeed = speed * (0.90D
                + Math.min(3, ricochetLevel) * 0.01D);
        Vec3 reflected = reflectedDirection.m_82490_(retainedSpeed);
        data.m_128405_(PREFIX + "bounces", left - 1);
        // Resets the same grace tag and arrow flag that clearLegacyRicochetGrace handles.
        data.m_128473_(PREFIX + "ricochet_grace");
        arrow.m_36790_(false);
        // Restarts slightly off the surface (0.075 along the normal plus 0.015 along the new
        // direction) so the next tick does not register the same hit again.
        Vec3 restart = hit.m_82450_()
                .m_82549_(normal.m_82490_(0.075D))
                .m_82549_(reflectedDirection.m_82490_(0.015D));
        arrow.m_6034_(restart.f_82479_, restart.f_82480_, restart.f_82481_);
        arrow.m_20256_(reflected);
        arrow.f_19812_ = true;
        arrow.m_20242_(false);
        // Cancelling stops the vanilla block hit, so the arrow does not stick in the block.
        event.setCanceled(true);
        level.m_8767_(
                ParticleTypes.f_123797_,
                hit.m_82450_().f_82479_,
                hit.m_82450_().f_82480_,
                hit.m_82450_().f_82481_,
                10,
                0.13D,
                0.13D,
                0.13D,
                0.08D);
        level.m_8767_(
                ParticleTypes.f_175830_,
                restart.f_82479_,
                restart.f_82480_,
                restart.f_82481_,
                6,
                0.08D,
                0.08D,
                0.08D,
                0.06D);
        level.m_5594_(
                null,
                BlockPos.m_274446_(hit.m_82450_()),
                SoundEvents.f_11669_,
                SoundSource.PLAYERS,
                0.42F,
                1.62F + ricochetLevel * 0.05F);
    }

    /**
     * Arrows that still carry a ricochet_grace tag have it removed and the arrow flag reset once;
     * after that the method does nothing.
     */
    private static void clearLegacyRicochetGrace(AbstractArrow arrow) {
        CompoundTag data = arrow.getPersistentData();
        if (!data.m_128441_(PREFIX + "ricochet_grace")) {
            return;
        }
        data.m_128473_(PREFIX + "ricochet_grace");
        arrow.m_36790_(false);
        arrow.f_19812_ = true;
    }

    /**
     * Drops queued entries for the unloading level, compared by identity, so they never fire
     * against an unloaded level.
     */
    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        BACKLASHES.removeIf(backlash -> backlash.level() == event.getLevel());
        BACKSHOTS.removeIf(backshot -> backshot.level() == event.getLevel());
    }

    /**
     * Returns zero for any stack that is not bow-like, which also makes the melee parting path
     * inert for ordinary weapons.
     */
    private static int getLevel(
            ItemStack stack, Enchantment enchantment) {
        if (!WeaponCompatibility.isBowLike(stack)) {
            return 0;
        }
        return EnchantmentLevels.getItemEnchantmentLevel(
                enchantment, stack);
    }

    /**
     * time is the game time at which the blast fires; the owner is only used for death-message
     * attribution.
     */
    private record DelayedBacklash(ServerLevel level, LivingEntity target, Entity owner, long time, int enchantmentLevel) {
    }

    /**
     * The arrow and owner form the damage source; strikeTime is the game time at which tickLevel
     * applies the strike.
     */
    private record PendingBackshot(ServerLevel level, LivingEntity target, AbstractArrow arrow, Entity owner, Vec3 direction, int damage, boolean critical, int enchantmentLevel, long strikeTime) {
    }
}
