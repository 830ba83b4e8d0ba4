/*
 * Gives primed TNT extra behaviours from enchantments saved at the block position where it
 * appears, and drives those behaviours until it detonates. rememberPrimedTnt copies each enabled
 * rank into the entity's persistent data and registers entities that need per-tick work in ACTIVE.
 * tick steers, pulls or delays those entities, then runs fire and backfill jobs that explode
 * queued for the following tick. explode picks one blast shape by a fixed precedence and returns
 * true when it produced its own effect, false when no enchantment-specific blast applies. Spawned
 * children carry GENERATED so the join handler skips them, and stopped empties every shared static
 * collection.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentEnablement;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClusterbombEvents {
    /**
     * rank strips this prefix to build the Config key, so the key "enchantaporeum:tnt_mortar" is
     * checked as "mortar".
     */
    private static final String PREFIX = "enchantaporeum:tnt_";
    private static final String CLUSTER = "enchantaporeum:tnt_clusterbomb";
    private static final String EXCAVATOR = "enchantaporeum:tnt_excavator";
    private static final String CONTAINMENT = "enchantaporeum:tnt_containment";
    private static final String FLASHPOINT = "enchantaporeum:tnt_flashpoint";
    private static final String BLOODHOUND = "enchantaporeum:tnt_bloodhound";
    private static final String FALSE_ALARM = "enchantaporeum:tnt_false_alarm";
    private static final String MORTAR = "enchantaporeum:tnt_mortar";
    public static final String DRY_FUSE = "enchantaporeum:tnt_dry_fuse";
    private static final String INCENDIARY = "enchantaporeum:tnt_incendiary";
    private static final String INSTANTANEOUS = "enchantaporeum:tnt_instantaneous";
    private static final String BACKFILL = "enchantaporeum:tnt_backfill";
    private static final String CRITICAL_MASS = "enchantaporeum:tnt_critical_mass";
    /**
     * Flags and counters below are written only by this class onto spawned or already-registered
     * TNT: GENERATED marks anything made by child(), the *_CHILD flags select the reduced blast
     * paths in explode, and MORTAR_SHOTS counts shells already fired.
     */
    private static final String GENERATED = "enchantaporeum:tnt_generated";
    private static final String CLUSTER_CHILD = "enchantaporeum:tnt_cluster_child";
    private static final String MORTAR_CHILD = "enchantaporeum:tnt_mortar_child";
    private static final String MORTAR_SHOTS = "enchantaporeum:tnt_mortar_shots";
    private static final String CRITICAL_CHILD = "enchantaporeum:tnt_critical_child";
    /**
     * Holds the id of the entity a shell or Bloodhound TNT is homing on, so it keeps the same
     * target across ticks.
     */
    private static final String TARGET = "enchantaporeum:tnt_target";
    private static final String HARMLESS = "enchantaporeum:tnt_harmless";
    private static final String HESITATED = "enchantaporeum:tnt_hesitated";
    private static final String MINI_VISUAL = "enchantaporeum:mini_tnt";
    /**
     * Mortar range is 16 + 4 × rank clamped to 1..3, so rank 2 gives 24 blocks.
     */
    private static final double MORTAR_BASE_RANGE = 16.0D;
    private static final double MORTAR_RANGE_PER_LEVEL = 4.0D;
    /**
     * Identity-based set, so entities are compared by reference; entries leave it once they stop
     * being alive or leave a ServerLevel.
     */
    private static final Set<PrimedTnt> ACTIVE = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Shells spawned while tick iterates ACTIVE are parked here and merged after the loop, because
     * adding to the set mid-iteration would break its fail-fast iterator.
     */
    private static final List<PrimedTnt> PENDING_ACTIVE = new ArrayList<>();
    /**
     * Both job lists are drained in tick once the level time reaches each job's at value.
     */
    private static final List<PendingIgnition> PENDING_IGNITIONS = new ArrayList<>();
    private static final List<PendingBackfill> PENDING_BACKFILLS = new ArrayList<>();

    private ClusterbombEvents() {
    }

    @SubscribeEvent
    public static void rememberPrimedTnt(EntityJoinLevelEvent event) {
        // Only server-side TNT entities are handled.
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof PrimedTnt tnt)) {
            return;
        }
        // Generated children already received their data from child(); skipping them keeps them
        // from reading or consuming the station entry at their spawn position.
        if (tnt.getPersistentData().m_128471_(GENERATED)) {
            return;
        }

        BlockPos pos = tnt.m_20183_();
        // Reads the enchantments saved for this exact block position and keeps only those
        // EnchantmentEnablement.active lets through.
        WorkstationEnchantmentsData saved = WorkstationEnchantmentsData.get(level);
        CompoundTag station = saved.encoded(pos);
        Map<Enchantment, Integer> enchantments = EnchantmentEnablement.active(WorkstationEnchantmentsData.decode(station));
        // Only ranks above zero are written, so a missing key means the enchantment is absent;
        // hasTntEnchant relies on that.
        putRank(tnt, CLUSTER, enchantments, ModEnchantments.CLUSTERBOMB.get());
        putRank(tnt, EXCAVATOR, enchantments, ModEnchantments.EXCAVATOR.get());
        putRank(tnt, CONTAINMENT, enchantments, ModEnchantments.CONTAINMENT.get());
        putRank(tnt, FLASHPOINT, enchantments, ModEnchantments.FLASHPOINT.get());
        putRank(tnt, BLOODHOUND, enchantments, ModEnchantments.BLOODHOUND.get());
        putRank(tnt, FALSE_ALARM, enchantments, ModEnchantments.FALSE_ALARM.get());
        putRank(tnt, MORTAR, enchantments, ModEnchantments.MORTAR.get());
        putRank(tnt, DRY_FUSE, enchantments, ModEnchantments.DRY_FUSE.get());
        putRank(tnt, INCENDIARY, enchantments, ModEnchantments.INCENDIARY.get());
        putRank(tnt, INSTANTANEOUS, enchantments, ModEnchantments.INSTANTANEOUS.get());
        putRank(tnt, BACKFILL, enchantments, ModEnchantments.BACKFILL.get());
        putRank(tnt, CRITICAL_MASS, enchantments, ModEnchantments.CRITICAL_MASS.get());
        VolatileInfusionEvents.copyPayload(station, tnt.getPersistentData());
        // TNT with no enchantment and no payload returns here and leaves the saved entry
        // untouched.
        if (!hasTntEnchant(tnt) && !VolatileInfusionEvents.hasPayload(tnt.getPersistentData())) {
            return;
        }

        // The entry is consumed so a later TNT lit at the same position does not inherit it.
        saved.remove(pos);
        if (rank(tnt, FALSE_ALARM) > 0) {
            // The 35% roll is made once on joining and stored, so the same TNT always resolves the
            // same way.
            tnt.getPersistentData().m_128379_(HARMLESS, level.f_46441_.m_188501_() < 0.35F);
        }
        // Critical Mass writes Dry Fuse 1 and Incendiary 3 straight into the data and passes 60 to
        // m_32085_; because of the else-if, Instantaneous is then ignored.
        if (rank(tnt, CRITICAL_MASS) > 0) {
            tnt.getPersistentData().m_128405_(DRY_FUSE, 1);
            tnt.getPersistentData().m_128405_(INCENDIARY, 3);
            tnt.m_32085_(60);
        } else if (rank(tnt, INSTANTANEOUS) > 0) {
            // Instantaneous passes 0 to m_32085_, with a single particle puff at the TNT.
            tnt.m_32085_(0);
            level.m_8767_(ParticleTypes.f_123747_, tnt.m_20185_(), tnt.m_20186_() + 0.35D, tnt.m_20189_(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
        if (rank(tnt, MORTAR) > 0) {
            // Mortar TNT gets Vec3.f_82478_ as its motion, consistent with the tick loop that
            // keeps its horizontal motion at zero.
            tnt.m_20256_(Vec3.f_82478_);
        }
        // Only Bloodhound, False Alarm, Mortar, Critical Mass or payload TNT needs per-tick work;
        // every other enchantment acts only inside explode.
        if (needsTicking(tnt)) {
            ACTIVE.add(tnt);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Work runs once per server tick, in the END phase.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Iterator<PrimedTnt> iterator = ACTIVE.iterator();
        while (iterator.hasNext()) {
            PrimedTnt tnt = iterator.next();
            // Dead entries and those outside a ServerLevel are dropped from the set here.
            if (!tnt.m_6084_() || !(tnt.m_9236_() instanceof ServerLevel level)) {
                iterator.remove();
                continue;
            }

            CompoundTag data = tnt.getPersistentData();
            // Payload particles are emitted on every third value of the entity's f_19797_ counter.
            if (VolatileInfusionEvents.hasPayload(data) && tnt.f_19797_ % 3 == 0) {
                VolatileInfusionEvents.emitPayloadParticles(level, tnt.m_20182_().m_82520_(0.0D, 0.35D, 0.0D), data);
            }
            // Only the Critical Mass core pulls; its scattered children carry CRITICAL_CHILD and
            // skip this.
            if (rank(tnt, CRITICAL_MASS) > 0 && !data.m_128471_(CRITICAL_CHILD)) {
                criticalPull(level, tnt);
            }
            int mortar = rank(tnt, MORTAR);
            // Shells also carry a MORTAR rank, so the MORTAR_CHILD check keeps them from acting as
            // launchers.
            if (mortar > 0 && !data.m_128471_(MORTAR_CHILD)) {
                Vec3 motion = tnt.m_20184_();
                // Horizontal motion is cleared and upward motion discarded, so the launcher stays
                // put and can only fall.
                tnt.m_20334_(0.0D, tnt.m_20096_() ? 0.0D : Math.min(0.0D, motion.f_82480_), 0.0D);
                int shots = data.m_128451_(MORTAR_SHOTS);
                // A launcher fires rank + 2 shells; shot n waits until the fuse (m_32100_) reaches
                // 64 − 10n, so rank 1 fires at 64, 54 and 44. At most one shot fires per tick,
                // because the counter is read before and written after.
                int total = mortar + 2;
                if (shots < total && tnt.m_32100_() <= 64 - shots * 10) {
                    fireMortarShell(level, tnt, mortar, shots);
                    data.m_128405_(MORTAR_SHOTS, shots + 1);
                }
            }
            // Shells home toward targets; Bloodhound steering is used only when the TNT is not a
            // shell.
            if (data.m_128471_(MORTAR_CHILD)) {
                guideMortar(level, tnt, mortar);
            } else if (rank(tnt, BLOODHOUND) > 0) {
                guideBloodhound(level, tnt, rank(tnt, BLOODHOUND));
            }

            // A False Alarm TNT that rolled not-harmless hesitates once when its fuse drops to 5:
            // HESITATED blocks a repeat, and m_32085_(28) restarts its count.
            if (rank(tnt, FALSE_ALARM) > 0
                    && !data.m_128471_(HARMLESS)
                    && !data.m_128471_(HESITATED)
                    && tnt.m_32100_() <= 5) {
                data.m_128379_(HESITATED, true);
                tnt.m_32085_(28);
                level.m_5594_(null, tnt.m_20183_(), SoundEvents.f_12088_, SoundSource.BLOCKS, 0.75F, 0.55F);
                level.m_8767_(ParticleTypes.f_123762_, tnt.m_20185_(), tnt.m_20186_() + 0.35D, tnt.m_20189_(), 8, 0.16D, 0.12D, 0.16D, 0.02D);
            }
        }
        // Shells queued by fireMortarShell during the loop join ACTIVE now and start being guided
        // next tick.
        ACTIVE.addAll(PENDING_ACTIVE);
        PENDING_ACTIVE.clear();

        Iterator<PendingIgnition> fires = PENDING_IGNITIONS.iterator();
        while (fires.hasNext()) {
            PendingIgnition pending = fires.next();
            // Jobs are queued for the level time plus one, so they normally run on the following
            // tick, after that tick's explosion has already resolved.
            if (pending.level().m_46467_() < pending.at()) {
                continue;
            }
            // The stored seed is used so the placement pattern was fixed at the moment of the
            // blast.
            igniteGround(pending.level(), pending.center(), pending.rank(), pending.seed());
            fires.remove();
        }

        Iterator<PendingBackfill> fills = PENDING_BACKFILLS.iterator();
        while (fills.hasNext()) {
            PendingBackfill pending = fills.next();
            if (pending.level().m_46467_() < pending.at()) {
                continue;
            }
            // Config is checked when the job runs; a disabled backfill job is still removed.
            if (Config.isEnabled("backfill")) {
                backfill(pending.level(), pending.center(), pending.rank());
            }
            fills.remove();
        }
    }

    /**
     * Order of precedence: harmless False Alarm, then Critical Mass, Cluster parent, Mortar
     * launcher, Backfill, cluster or mortar child, Excavator, Containment. Payload, Incendiary and
     * Flashpoint effects run before any of the blast branches.
     */
    public static boolean explode(PrimedTnt tnt) {
        if (!(tnt.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        CompoundTag data = tnt.getPersistentData();

        // A harmless False Alarm only puffs and plays a sound; returning true means no blast
        // happens at all.
        if (rank(tnt, FALSE_ALARM) > 0 && data.m_128471_(HARMLESS)) {
            level.m_8767_(ParticleTypes.f_123759_, tnt.m_20185_(), tnt.m_20186_() + 0.25D, tnt.m_20189_(), 28, 0.42D, 0.30D, 0.42D, 0.08D);
            level.m_5594_(null, tnt.m_20183_(), SoundEvents.f_11937_, SoundSource.BLOCKS, 1.1F, 1.5F);
            return true;
        }

        // Dry Fuse only adds effects when m_20069_ holds; it does not stop the blast that follows.
        if (rank(tnt, DRY_FUSE) > 0 && tnt.m_20069_()) {
            level.m_8767_(ParticleTypes.f_123795_, tnt.m_20185_(), tnt.m_20186_() + 0.25D, tnt.m_20189_(), 70, 1.15D, 0.75D, 1.15D, 0.18D);
            level.m_8767_(ParticleTypes.f_123774_, tnt.m_20185_(), tnt.m_20186_() + 0.25D, tnt.m_20189_(), 34, 0.8D, 0.55D, 0.8D, 0.10D);
            level.m_5594_(null, tnt.m_20183_(), SoundEvents.f_11913_, SoundSource.BLOCKS, 1.35F, 0.72F);
        }
        // The flag tells releaseCloud whether this TNT is a cluster, mortar or critical child.
        VolatileInfusionEvents.releaseCloud(level, tnt, data.m_128471_(CLUSTER_CHILD) || data.m_128471_(MORTAR_CHILD) || data.m_128471_(CRITICAL_CHILD));

        // Children burn one rank lower with a floor of 1: an Incendiary 3 child ignites at 2, and
        // a rank 1 child stays at 1. The seed is drawn now so the delayed job is deterministic.
        int incendiary = rank(tnt, INCENDIARY);
        if (incendiary > 0) {
            PENDING_IGNITIONS.add(new PendingIgnition(
                    level,
                    tnt.m_20182_(),
                    data.m_128471_(CLUSTER_CHILD) || data.m_128471_(MORTAR_CHILD) || data.m_128471_(CRITICAL_CHILD)
                            ? Math.max(1, incendiary - 1)
                            : incendiary,
                    level.m_46467_() + 1L,
                    level.f_46441_.m_188505_()
            ));
        }

        int flash = rank(tnt, FLASHPOINT);
        if (flash > 0) {
            flash(level, tnt, flash);
        }

        // Read before the Critical Mass branch, because the child path further down reuses it.
        int cluster = rank(tnt, CLUSTER);
        // Critical Mass overrides every later branch: a child bursts at 2.35 with TNT interaction,
        // while the core scatters eight children and bursts at 6.2 with BLOCK interaction.
        if (rank(tnt, CRITICAL_MASS) > 0) {
            if (data.m_128471_(CRITICAL_CHILD)) {
                explodeAt(level, tnt, 2.35F, Level.ExplosionInteraction.TNT);
                return true;
            }
            scatterCriticalMass(level, tnt);
            level.m_8767_(ParticleTypes.f_123812_, tnt.m_20185_(), tnt.m_20186_() + 0.25D, tnt.m_20189_(), 3, 0.25D, 0.20D, 0.25D, 0.0D);
            level.m_8767_(ParticleTypes.f_235902_, tnt.m_20185_(), tnt.m_20186_() + 0.35D, tnt.m_20189_(), 5, 0.70D, 0.35D, 0.70D, 0.0D);
            explodeAt(level, tnt, 6.2F, Level.ExplosionInteraction.BLOCK);
            return true;
        }

        // A Cluster parent blasts at 4.0, with NONE interaction when Containment is present, then
        // scatters children; those children carry CLUSTER_CHILD and reach the childRank branch
        // instead.
        if (cluster > 0 && !data.m_128471_(CLUSTER_CHILD)) {
            explodeAt(level, tnt, 4.0F, rank(tnt, CONTAINMENT) > 0 ? Level.ExplosionInteraction.NONE : Level.ExplosionInteraction.TNT);
            scatterCluster(level, tnt, cluster);
            return true;
        }

        // The launcher's own burst uses NONE interaction.
        if (rank(tnt, MORTAR) > 0 && !data.m_128471_(MORTAR_CHILD)) {
            explodeAt(level, tnt, 4.0F, Level.ExplosionInteraction.NONE);
            return true;
        }

        int backfill = rank(tnt, BACKFILL);
        if (backfill > 0) {
            // The backfill job is queued for the next tick, so it runs after this explosion has
            // resolved.
            PENDING_BACKFILLS.add(new PendingBackfill(level, tnt.m_20182_(), backfill, level.m_46467_() + 1L));
            explodeAt(level, tnt, 4.0F, Level.ExplosionInteraction.NONE);
            return true;
        }

        // Cluster children use their CLUSTER rank and shells use their MORTAR rank; anything else
        // gets 0 and falls through.
        int childRank = data.m_128471_(CLUSTER_CHILD) ? cluster
                : data.m_128471_(MORTAR_CHILD) ? rank(tnt, MORTAR)
                : 0;
        if (childRank > 0) {
            // Mortar shells: 1.45 + 0.18 × rank, giving 1.81 at rank 2; cluster children: 1.25 +
            // 0.25 × rank, giving 1.75 at rank 2.
            float power = data.m_128471_(MORTAR_CHILD) ? 1.45F + childRank * 0.18F : 1.25F + childRank * 0.25F;
            explodeAt(level, tnt, power, rank(tnt, CONTAINMENT) > 0 ? Level.ExplosionInteraction.NONE : Level.ExplosionInteraction.TNT);
            return true;
        }

        int excavator = rank(tnt, EXCAVATOR);
        if (excavator > 0) {
            // Power grows with rank: rank 3 gives 3.7 + 2.1 = 5.8, with BLOCK interaction.
            explodeAt(level, tnt, 3.7F + excavator * 0.7F, Level.ExplosionInteraction.BLOCK);
            return true;
        }

        if (rank(tnt, CONTAINMENT) > 0) {
            explodeAt(level, tnt, 4.0F, Level.ExplosionInteraction.NONE);
            return true;
        }
        // No enchantment-specific blast applies to this TNT.
        return false;
    }

    // Scales down entity damage from Excavator, Incendiary and Mortar TNT,
    // using the lowest applicable factor.
    @SubscribeEvent
    public static void balanceTntDamage(LivingHurtEvent event) {
        // Only damage whose m_7640_ entity is a PrimedTnt is scaled.
        if (!(event.getSource().m_7640_() instanceof PrimedTnt tnt)) {
            return;
        }
        float scale = 1.0F;
        if (rank(tnt, EXCAVATOR) > 0) {
            scale = Math.min(scale, 0.35F);
        }
        if (rank(tnt, INCENDIARY) > 0) {
            scale = Math.min(scale, 0.72F);
        }
        // Shells use 0.62 and launchers 0.85, so an Excavator-plus-Mortar launcher still ends at
        // 0.35.
        if (rank(tnt, MORTAR) > 0) {
            scale = Math.min(scale, tnt.getPersistentData().m_128471_(MORTAR_CHILD) ? 0.62F : 0.85F);
        }
        if (scale < 1.0F) {
            event.setAmount(event.getAmount() * scale);
        }
    }

    private static void scatterCluster(ServerLevel level, PrimedTnt parent, int rank) {
        // Rank 2 gives five children spaced 72° apart around a random starting angle, each moving
        // outward at 0.18 to 0.30.
        int count = rank * 2 + 1;
        double phase = level.f_46441_.m_188500_() * Math.PI * 2.0D;
        for (int index = 0; index < count; index++) {
            double angle = phase + index * Math.PI * 2.0D / count;
            double speed = 0.18D + level.f_46441_.m_188500_() * 0.12D;
            PrimedTnt child = child(level, parent, parent.m_20182_().m_82520_(0.0D, 0.12D, 0.0D));
            child.getPersistentData().m_128379_(CLUSTER_CHILD, true);
            // The rank is copied so each child's own burst power scales with it.
            child.getPersistentData().m_128405_(CLUSTER, rank);
            child.m_32085_(20 + level.f_46441_.m_188503_(11));
            child.m_20334_(Math.cos(angle) * speed, 0.035D + level.f_46441_.m_188500_() * 0.045D, Math.sin(angle) * speed);
            level.m_7967_(child);
        }
    }

    private static void fireMortarShell(ServerLevel level, PrimedTnt parent, int rank, int shot) {
        // Targets come sorted nearest first, and shot % size cycles through them: with two
        // targets, shots 0, 1 and 2 go to the nearest, the second and the nearest again.
        List<LivingEntity> targets = targets(level, parent, mortarRange(rank));
        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
        PrimedTnt shell = child(level, parent, parent.m_20182_().m_82520_(0.0D, 0.48D, 0.0D));
        shell.getPersistentData().m_128379_(MORTAR_CHILD, true);
        shell.getPersistentData().m_128405_(MORTAR, rank);
        // The shell carries the launcher's payload, so its own blast also releases a cloud.
        VolatileInfusionEvents.copyPayload(parent.getPersistentData(), shell.getPersistentData());
        // Shells get a fuse of at least 38 plus a random extra, and a mostly upward launch with a
        // slight random horizontal lean.
        shell.m_32085_(38 + level.f_46441_.m_188503_(8));
        shell.m_20334_(Math.cos(angle) * 0.11D, 0.92D + level.f_46441_.m_188500_() * 0.10D, Math.sin(angle) * 0.11D);
        if (!targets.isEmpty()) {
            shell.getPersistentData().m_128362_(TARGET, targets.get(shot % targets.size()).m_20148_());
        }
        level.m_7967_(shell);
        // This runs inside the ACTIVE iteration, so the shell is queued in PENDING_ACTIVE instead
        // of being added directly.
        PENDING_ACTIVE.add(shell);
        level.m_8767_(ParticleTypes.f_123777_, parent.m_20185_(), parent.m_20186_() + 0.30D, parent.m_20189_(), 10, 0.18D, 0.12D, 0.18D, 0.055D);
        // Pitch rises by 0.035 per shot, so later shells sound higher.
        level.m_5594_(null, parent.m_20183_(), SoundEvents.f_11932_, SoundSource.BLOCKS, 0.9F, 0.72F + shot * 0.035F);
    }

    private static PrimedTnt child(ServerLevel level, PrimedTnt parent, Vec3 position) {
        // The child shares the parent's owner, so the targets filter skips the same owner.
        PrimedTnt child = new PrimedTnt(level, position.f_82479_, position.f_82480_, position.f_82481_, parent.m_19749_());
        CompoundTag source = parent.getPersistentData();
        CompoundTag target = child.getPersistentData();
        // GENERATED keeps rememberPrimedTnt from touching the child, and the MINI_VISUAL name is
        // what isMiniVisual checks.
        target.m_128379_(GENERATED, true);
        child.m_6593_(Component.m_237113_(MINI_VISUAL));
        child.m_20340_(false);
        // Only these five ranks carry over; callers set Cluster, Mortar or Critical Mass flags
        // themselves, and the other enchantments are not inherited.
        copy(source, target, CONTAINMENT);
        copy(source, target, FLASHPOINT);
        copy(source, target, BLOODHOUND);
        copy(source, target, DRY_FUSE);
        copy(source, target, INCENDIARY);
        return child;
    }

    private static void guideMortar(ServerLevel level, PrimedTnt tnt, int rank) {
        // Steering waits until f_19797_ reaches 7, so the shell first follows its launch arc.
        if (tnt.f_19797_ < 7) {
            return;
        }
        LivingEntity target = storedOrNearestTarget(level, tnt, mortarRange(rank));
        if (target == null) {
            return;
        }

        // Aims at 0.45 of the target's m_20206_ above its position, led by four ticks of the
        // target's current motion.
        Vec3 desired = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.45D, 0.0D)
                .m_82549_(target.m_20184_().m_82490_(4.0D))
                .m_82546_(tnt.m_20182_());
        if (desired.m_82556_() < 1.0E-3D) {
            return;
        }

        // New motion is 58% of the old plus 42% of the steering; at rank 2 the speed is 0.9, so
        // steering adds 0.378 per tick.
        double speed = 0.72D + rank * 0.09D;
        Vec3 steering = desired.m_82541_().m_82490_(speed);
        tnt.m_20256_(tnt.m_20184_().m_82490_(0.58D).m_82549_(steering.m_82490_(0.42D)));
        tnt.f_19812_ = true;
    }

    private static double mortarRange(int rank) {
        // The clamp caps range at 28 blocks; ranks above 3 gain nothing more.
        return MORTAR_BASE_RANGE + MORTAR_RANGE_PER_LEVEL * Mth.m_14045_(rank, 1, 3);
    }

    private static void guideBloodhound(ServerLevel level, PrimedTnt tnt, int rank) {
        // Search radius is 16 + 8 × rank, so 32 blocks at rank 2.
        LivingEntity target = storedOrNearestTarget(level, tnt, 16.0D + rank * 8.0D);
        if (target == null) {
            return;
        }
        // Only the horizontal direction is kept; vertical motion is handled separately below.
        Vec3 direction = target.m_20182_().m_82546_(tnt.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
        if (direction.m_82556_() < 1.0E-3D) {
            return;
        }
        direction = direction.m_82541_();
        double speed = 0.18D + rank * 0.055D;
        Vec3 motion = tnt.m_20184_();
        double horizontal = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
        // Nearly stationary TNT (horizontal speed under 0.06) blends 72% toward the target, moving
        // TNT only 48%, so it starts quickly without snapping when moving.
        double blend = horizontal < 0.06D ? 0.72D : 0.48D;
        // On the ground it hops (0.24 + 0.035 × rank) when the target is over 0.75 higher or
        // f_19862_ is set; otherwise it keeps its vertical motion.
        double y = tnt.m_20096_() && (target.m_20186_() > tnt.m_20186_() + 0.75D || tnt.f_19862_)
                ? 0.24D + rank * 0.035D
                : motion.f_82480_;
        tnt.m_20334_(
                motion.f_82479_ * (1.0D - blend) + direction.f_82479_ * speed * blend,
                y,
                motion.f_82481_ * (1.0D - blend) + direction.f_82481_ * speed * blend
        );
        tnt.f_19812_ = true;
    }

    private static LivingEntity storedOrNearestTarget(ServerLevel level, PrimedTnt tnt, double radius) {
        CompoundTag data = tnt.getPersistentData();
        // A stored target is kept only if it is still alive, within radius (compared squared), and
        // passes the same owner checks used by targets.
        if (data.m_128403_(TARGET) && level.m_8791_(data.m_128342_(TARGET)) instanceof LivingEntity stored
                && stored.m_6084_()
                && stored.m_20280_(tnt) <= radius * radius
                && stored != tnt.m_19749_()
                && (tnt.m_19749_() == null || !tnt.m_19749_().m_7307_(stored))) {
            return stored;
        }
        List<LivingEntity> nearby = targets(level, tnt, radius);
        // The stored id is cleared when nothing is in range, so a stale target is not kept.
        if (nearby.isEmpty()) {
            data.m_128473_(TARGET);
            return null;
        }
        LivingEntity nearest = nearby.get(0);
        data.m_128362_(TARGET, nearest.m_20148_());
        return nearest;
    }

    // Pulls living entities toward the core; the radius grows as the fuse
    // runs down and the pull gets stronger in the last second.
    private static void criticalPull(ServerLevel level, PrimedTnt tnt) {
        int fuse = Math.max(0, tnt.m_32100_());
        // Radius grows from 8 at fuse 60 to 10.7 at fuse 0, i.e. 0.045 per tick.
        double radius = 8.0D + (60 - Math.min(60, fuse)) * 0.045D;
        double force = fuse <= 20 ? 0.12D : 0.065D;
        for (LivingEntity target : level.m_6443_(LivingEntity.class,
                tnt.m_20191_().m_82400_(radius),
                living -> living.m_6084_() && !living.m_5833_())) {
            Vec3 pull = tnt.m_20182_().m_82520_(0.0D, 0.30D, 0.0D).m_82546_(target.m_20182_());
            // Entities within about 0.45 blocks of the pull point are skipped, as are those in the
            // box corners beyond the radius.
            if (pull.m_82556_() < 0.20D || pull.m_82556_() > radius * radius) {
                continue;
            }
            // The force is added to current motion each tick, so the pull builds up while the
            // entity stays in range.
            target.m_20256_(target.m_20184_().m_82549_(pull.m_82541_().m_82490_(force)));
            target.f_19864_ = true;
        }
        if (tnt.f_19797_ % 4 == 0) {
            level.m_8767_(ParticleTypes.f_123789_, tnt.m_20185_(), tnt.m_20186_() + 0.35D, tnt.m_20189_(), 24,
                    radius * 0.35D, radius * 0.18D, radius * 0.35D, 0.12D);
            // Pitch climbs with the fuse: 0.55 at fuse 60 and 0.95 at fuse 20.
            level.m_5594_(null, tnt.m_20183_(), SoundEvents.f_12376_, SoundSource.BLOCKS, 0.55F, 0.55F + (60 - fuse) / 100.0F);
        }
    }

    private static void scatterCriticalMass(ServerLevel level, PrimedTnt parent) {
        int count = 8;
        double phase = level.f_46441_.m_188500_() * Math.PI * 2.0D;
        for (int index = 0; index < count; index++) {
            // Eight children, 45° apart, from a random starting angle.
            double angle = phase + index * Math.PI * 2.0D / count;
            PrimedTnt child = child(level, parent, parent.m_20182_().m_82520_(0.0D, 0.45D, 0.0D));
            CompoundTag data = child.getPersistentData();
            // CRITICAL_CHILD makes each child skip criticalPull and burst at 2.35; its Incendiary
            // 2 drops to 1 when it explodes, since children burn one rank lower.
            data.m_128405_(CRITICAL_MASS, 1);
            data.m_128379_(CRITICAL_CHILD, true);
            data.m_128405_(DRY_FUSE, 1);
            data.m_128405_(INCENDIARY, 2);
            child.m_32085_(14 + level.f_46441_.m_188503_(10));
            child.m_20334_(Math.cos(angle) * 0.44D, 0.38D + level.f_46441_.m_188500_() * 0.22D, Math.sin(angle) * 0.44D);
            level.m_7967_(child);
        }
    }

    private static void igniteGround(ServerLevel level, Vec3 center, int rank, long seed) {
        // Seeded java.util.Random, so the same seed gives the same positions.
        Random random = new Random(seed);
        // Rank 1 gives radius 3.85, up to 16 placements in at most 55 attempts.
        double radius = 2.6D + rank * 1.25D;
        int limit = 8 + rank * 8;
        int placed = 0;
        for (int attempt = 0; attempt < 35 + rank * 20 && placed < limit; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0D;
            // The square root spreads points evenly over the disk's area instead of clustering
            // them near the centre.
            double distance = Math.sqrt(random.nextDouble()) * radius;
            int x = Mth.m_14107_(center.f_82479_ + Math.cos(angle) * distance);
            int z = Mth.m_14107_(center.f_82481_ + Math.sin(angle) * distance);
            int top = Mth.m_14107_(center.f_82480_) + 3;
            // Each column is scanned from three above the blast centre down to three below, and
            // the first fitting position takes the block.
            for (int y = top; y >= Mth.m_14107_(center.f_82480_) - 3; y--) {
                BlockPos pos = new BlockPos(x, y, z);
                // Shifting by 4 gives chunk coordinates; unloaded chunks are skipped.
                if (level.m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4)
                        && level.m_8055_(pos).m_60795_()
                        && Blocks.f_50083_.m_49966_().m_60710_(level, pos)) {
                    level.m_7731_(pos, Blocks.f_50083_.m_49966_(), 3);
                    placed++;
                    break;
                }
            }
        }
    }

    private static void backfill(ServerLevel level, Vec3 center, int rank) {
        // The fill window runs from one below the blast up 3 and down 4 + 2 × rank. Rank 1 gives
        // radius 4.75, a 5-column extent and a cap of 80 blocks.
        int centerY = Mth.m_14107_(center.f_82480_) - 1;
        int bottom = centerY - 4 - rank * 2;
        int top = centerY + 3;
        double radius = 3.25D + rank * 1.5D;
        int limit = 48 + rank * 32;
        int placed = 0;

        int extent = Mth.m_14165_(radius);
        // Columns are visited in square rings clipped to the circle, nearest first, so the block
        // cap is spent near the centre.
        for (int ring = 0; ring <= extent && placed < limit; ring++) {
            for (int dx = -ring; dx <= ring && placed < limit; dx++) {
                for (int dz = -ring; dz <= ring && placed < limit; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring
                            || dx * dx + dz * dz > radius * radius) {
                        continue;
                    }
                    int x = Mth.m_14107_(center.f_82479_) + dx;
                    int z = Mth.m_14107_(center.f_82481_) + dz;
                    BlockPos column = new BlockPos(x, centerY, z);
                    if (!level.m_7232_(column.m_123341_() >> 4, column.m_123343_() >> 4)) {
                        continue;
                    }

                    // Target height is the median neighbouring surface; a column is filled only if
                    // its own surface lies below it.
                    int target = neighboringSurface(level, x, z, top, bottom, centerY);
                    if (target == Integer.MIN_VALUE) {
                        continue;
                    }
                    int current = surfaceY(level, x, z, top, bottom);
                    if (current == Integer.MIN_VALUE || current >= target) {
                        continue;
                    }
                    BlockState material = nearbyMaterial(level, x, z, target, top, bottom);
                    if (material == null) {
                        continue;
                    }

                    // Fills from just above the current surface up to the target, stopping at the
                    // first non-air block; placed counts only the blocks actually set.
                    for (int y = current + 1; y <= target && placed < limit; y++, placed++) {
                        BlockPos pos = new BlockPos(x, y, z);
                        if (!level.m_8055_(pos).m_60795_()) {
                            break;
                        }
                        level.m_7731_(pos, material, 3);
                        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, material),
                                x + 0.5D, y + 0.7D, z + 0.5D, 4, 0.28D, 0.22D, 0.28D, 0.05D);
                    }
                }
            }
        }
        // The sound plays only when at least one block was placed.
        if (placed > 0) {
            level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11996_, SoundSource.BLOCKS, 1.25F, 0.68F);
        }
    }

    private static int neighboringSurface(
            ServerLevel level,
            int x,
            int z,
            int top,
            int bottom,
            int expected
    ) {
        // Samples the 5 × 5 neighbourhood minus the centre and the four corners (Manhattan
        // distance over 3), so 20 columns at most.
        List<Integer> heights = new ArrayList<>();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (dx == 0 && dz == 0 || Math.abs(dx) + Math.abs(dz) > 3) {
                    continue;
                }
                int surface = surfaceY(level, x + dx, z + dz, top, bottom);
                // Surfaces more than 4 from the expected height are ignored, so deep pits and tall
                // walls do not skew the median.
                if (surface != Integer.MIN_VALUE && Math.abs(surface - expected) <= 4) {
                    heights.add(surface);
                }
            }
        }
        // With fewer than three usable heights the column is left alone.
        if (heights.size() < 3) {
            return Integer.MIN_VALUE;
        }
        heights.sort(Integer::compareTo);
        // Upper median: heights 60, 61, 61, 63 give index 2, which is 61.
        return heights.get(heights.size() / 2);
    }

    private static int surfaceY(ServerLevel level, int x, int z, int top, int bottom) {
        // Scans top-down for the first non-air block with an empty fluid state whose upper face
        // passes m_60783_; Integer.MIN_VALUE means none in range.
        for (int y = top; y >= bottom; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.m_8055_(pos);
            if (!state.m_60795_()
                    && state.m_60819_().m_76178_()
                    && state.m_60783_(level, pos, Direction.UP)) {
                return y;
            }
        }
        return Integer.MIN_VALUE;
    }

    private static BlockState nearbyMaterial(ServerLevel level, int x, int z, int target, int top, int bottom) {
        // Searches rings 1 to 3 outward, taking the first surface block within 3 of the target
        // height.
        for (int radius = 1; radius <= 3; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                        continue;
                    }
                    int surface = surfaceY(level, x + dx, z + dz, top, bottom);
                    if (surface == Integer.MIN_VALUE || Math.abs(surface - target) > 3) {
                        continue;
                    }
                    BlockPos pos = new BlockPos(x + dx, surface, z + dz);
                    BlockState state = level.m_8055_(pos);
                    // Rejects states where m_155947_ holds, ore-tagged blocks, Blocks.f_50752_,
                    // Blocks.f_50077_, states holding fluid, and those failing m_60838_. The
                    // neighbour's state is reused exactly as found.
                    if (!state.m_155947_()
                            && !state.m_204336_(Tags.Blocks.ORES)
                            && !state.m_60713_(Blocks.f_50752_)
                            && !state.m_60713_(Blocks.f_50077_)
                            && state.m_60819_().m_76178_()
                            && state.m_60838_(level, pos)) {
                        return state;
                    }
                }
            }
        }
        return null;
    }

    private static List<LivingEntity> targets(ServerLevel level, PrimedTnt tnt, double radius) {
        LivingEntity owner = tnt.m_19749_();
        // The search box reaches 0.55 × radius vertically, so a 24-block radius reaches 13.2 up
        // and down.
        AABB area = tnt.m_20191_().m_82377_(radius, radius * 0.55D, radius);
        List<LivingEntity> targets = new ArrayList<>(level.m_6443_(LivingEntity.class, area,
                candidate -> candidate.m_6084_()
                        && candidate != owner
                        && !candidate.m_5833_()
                        && (owner == null || !owner.m_7307_(candidate))));
        // Nearest first by squared distance; callers rely on index 0 being the closest.
        targets.sort(Comparator.comparingDouble(tnt::m_20280_));
        return targets;
    }

    private static void flash(ServerLevel level, PrimedTnt tnt, int rank) {
        // Radius is 8 + 4 × rank; entities outside it or with exposure of 0.05 or less are
        // skipped.
        double radius = 8.0D + rank * 4.0D;
        level.m_8767_(ParticleTypes.f_123747_, tnt.m_20185_(), tnt.m_20186_() + 0.35D, tnt.m_20189_(), 2, 0.08D, 0.08D, 0.08D, 0.0D);
        level.m_5594_(null, tnt.m_20183_(), SoundEvents.f_11929_, SoundSource.BLOCKS, 1.7F, 0.62F);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, tnt.m_20191_().m_82400_(radius), LivingEntity::m_6084_)) {
            double distance = Math.sqrt(target.m_20280_(tnt));
            if (distance > radius) {
                continue;
            }
            double exposure = Explosion.m_46064_(tnt.m_20182_(), target);
            if (exposure <= 0.05D) {
                continue;
            }
            Vec3 towardBlast = tnt.m_20182_().m_82546_(target.m_146892_()).m_82541_();
            // Targets looking toward the blast (dot product over 0.30) take full strength; others
            // take 42%.
            boolean facing = target.m_20154_().m_82526_(towardBlast) > 0.30D;
            double strength = (1.0D - distance / radius) * exposure * (facing ? 1.0D : 0.42D);
            // Rank 1, a target 4 blocks away, fully exposed and facing: strength 2/3 × 1 × 1,
            // duration 70 × 0.667 = 46 ticks, never below 8.
            int duration = Math.max(8, (int) ((35 + rank * 35) * strength));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, duration, 0, false, false));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, duration + 20, 0, false, false));
            // The third effect lasts half as long (at least 10), with amplifier rank − 2 floored
            // at 0, so only rank 3 and up strengthen it.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, Math.max(10, duration / 2), Math.max(0, rank - 2), false, false));
        }
    }

    private static void explodeAt(ServerLevel level, PrimedTnt tnt, float power, Level.ExplosionInteraction interaction) {
        // The blast origin sits 0.0625 above the entity's position.
        level.m_254849_(tnt, tnt.m_20185_(), tnt.m_20186_() + 0.0625D, tnt.m_20189_(), power, interaction);
    }

    private static void putRank(PrimedTnt tnt, String key, Map<Enchantment, Integer> enchantments, Enchantment enchantment) {
        // A missing enchantment yields 0, and no key is written.
        int rank = enchantments.getOrDefault(enchantment, 0);
        if (rank > 0) {
            tnt.getPersistentData().m_128405_(key, rank);
        }
    }

    private static int rank(PrimedTnt tnt, String key) {
        // Config is checked on every call, so a disabled enchantment reads as 0 even when a rank
        // is stored.
        return Config.isEnabled(key.startsWith(PREFIX) ? key.substring(PREFIX.length()) : key)
                ? tnt.getPersistentData().m_128451_(key)
                : 0;
    }

    private static void copy(CompoundTag source, CompoundTag target, String key) {
        // Absent keys stay absent on the target instead of becoming 0.
        if (source.m_128441_(key)) {
            target.m_128405_(key, source.m_128451_(key));
        }
    }

    private static boolean hasTntEnchant(PrimedTnt tnt) {
        CompoundTag data = tnt.getPersistentData();
        // Tests key presence, ignoring Config; because putRank writes only ranks above zero, any
        // key present means a positive rank.
        return data.m_128441_(CLUSTER) || data.m_128441_(EXCAVATOR) || data.m_128441_(CONTAINMENT)
                || data.m_128441_(FLASHPOINT) || data.m_128441_(BLOODHOUND) || data.m_128441_(FALSE_ALARM)
                || data.m_128441_(MORTAR) || data.m_128441_(DRY_FUSE) || data.m_128441_(INCENDIARY)
                || data.m_128441_(INSTANTANEOUS) || data.m_128441_(BACKFILL) || data.m_128441_(CRITICAL_MASS);
    }

    private static boolean needsTicking(PrimedTnt tnt) {
        return rank(tnt, BLOODHOUND) > 0
                || rank(tnt, FALSE_ALARM) > 0
                || rank(tnt, MORTAR) > 0
                || rank(tnt, CRITICAL_MASS) > 0
                || VolatileInfusionEvents.hasPayload(tnt.getPersistentData());
    }

    public static boolean isMiniVisual(PrimedTnt tnt) {
        // Matches the name that child() gives to generated TNT.
        return tnt.m_8077_() && MINI_VISUAL.equals(tnt.m_7770_().getString());
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // The collections are static and hold entity and level references, so they are emptied
        // when the server stops.
        ACTIVE.clear();
        PENDING_ACTIVE.clear();
        PENDING_IGNITIONS.clear();
        PENDING_BACKFILLS.clear();
    }

    /**
     * at is a level time from m_46467_; seed feeds igniteGround's Random.
     */
    private record PendingIgnition(ServerLevel level, Vec3 center, int rank, long at, long seed) {
    }

    private record PendingBackfill(ServerLevel level, Vec3 center, int rank, long at) {
    }
}
