/*
 * Turns the mod's trident enchantments into combat effects, keeping all runtime state in static
 * lists that belong to this class. When a trident joins the level, its weapon's enchantment levels
 * are copied into the trident's persistent data; later handlers read them back through
 * EnchantmentEnablement.rank. Impact and hurt handlers apply instant effects and queue timed ones
 * (transfix, ballast, skewer, depth charge, spectral tridents). The server tick handler advances
 * and expires each queue once per tick, and the level unload handler drops entries belonging to
 * that level.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.EnchantmentEnablement;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.ProjectileSourceData;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.phys.AABB;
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
public final class TridentCombatEvents {
    /**
     * Shared prefix for every persistent-data key this class writes; enchantment keys are built as
     * PREFIX plus an entry of NAMES.
     */
    private static final String PREFIX = "enchantaporeum:trident_";
    private static final String CHILD_TAG = PREFIX + "trifurcation_child";
    private static final String CHILD_HIT_TAG = PREFIX + "trifurcation_hit";
    private static final String TRIFURCATION_TRIGGERED = PREFIX + "trifurcation_triggered";
    private static final String SKEWER_PIN_COOLDOWN_END = PREFIX + "skewer_pin_cooldown_end";
    /**
     * Ticks added after a pin ends before the same entity can be pinned again; stored as part of
     * SKEWER_PIN_COOLDOWN_END.
     */
    private static final int SKEWER_PIN_RECOVERY_TICKS = 100;
    /**
     * Order must match the enchantments array in rememberThrownTrident, because index i of both
     * lists forms the key for enchantment i.
     */
    private static final String[] NAMES = {
            "transfix", "backcast", "trifurcation", "ballast", "crushing_depths", "return_stroke",
            "depth_charge", "skewer"
    };
    /**
     * Server-side queues shared by the event handlers below; entries are removed when they expire,
     * their entity is gone, or their level unloads.
     */
    private static final List<TrackedTrident> TRACKED_TRIDENTS = new ArrayList<>();
    private static final List<TransfixedTarget> TRANSFIXED = new ArrayList<>();
    private static final List<BallastedTarget> BALLASTED = new ArrayList<>();
    private static final List<SkeweredTarget> SKEWERED = new ArrayList<>();
    private static final List<PinnedTarget> PINNED = new ArrayList<>();
    private static final List<DepthCharge> DEPTH_CHARGES = new ArrayList<>();
    private static final List<SpectralTrident> SPECTRAL_TRIDENTS = new ArrayList<>();

    private TridentCombatEvents() {
    }

    @SubscribeEvent
    public static void rememberThrownTrident(EntityJoinLevelEvent event) {
        // Skips when the level's f_46443_ flag is set, for non-trident entities, for spectral
        // children (tagged before they are added to the level), and for tridents without a living
        // owner.
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof ThrownTrident trident)
                || trident.getPersistentData().m_128471_(CHILD_TAG) || !(trident.m_19749_() instanceof LivingEntity owner)) return;
        Enchantment[] enchantments = {
                ModEnchantments.TRANSFIX.get(), ModEnchantments.BACKCAST.get(),
                ModEnchantments.TRIFURCATION.get(), ModEnchantments.BALLAST.get(),
                ModEnchantments.CRUSHING_DEPTHS.get(), ModEnchantments.RETURN_STROKE.get(),
                ModEnchantments.DEPTH_CHARGE.get(), ModEnchantments.SKEWER.get()
        };
        // Levels come from the weapon that ProjectileSourceData resolves for the trident, and only
        // non-zero levels are written, so absent keys mean the enchantment was not on the weapon.
        ItemStack weapon = ProjectileSourceData.weapon(trident, owner, ProjectileSourceData.Family.TRIDENT);
        for (int index = 0; index < enchantments.length; index++) {
            int enchantmentLevel = EnchantmentLevels.getItemEnchantmentLevel(enchantments[index], weapon);
            if (enchantmentLevel > 0) trident.getPersistentData().m_128405_(PREFIX + NAMES[index], enchantmentLevel);
        }
        // Read back through EnchantmentEnablement.rank instead of the local level, so every
        // handler applies the same rank lookup.
        int backcast = EnchantmentEnablement.rank(trident.getPersistentData(), PREFIX + "backcast", "backcast");
        Vec3 velocity = trident.m_20184_();
        // Needs a non-trivial throw velocity, because normalizing a near-zero vector would give no
        // usable direction.
        if (backcast > 0 && velocity.m_82556_() > 0.01D) {
            // Recoil pushes the thrower opposite to the throw, with extra lift when aiming downwards.
            Vec3 throwDirection = velocity.m_82541_();
            // The recoil is opposite to the throw with magnitude 0.32 + 0.18 per level, for
            // example 0.68 at level 2.
            Vec3 recoil = throwDirection.m_82490_(-(0.32D + backcast * 0.18D));
            double downwardAim = Math.max(0.0D, -throwDirection.f_82480_);
            // Aiming straight down (y = -1) at level 2 gives 0.08 + 0.05 + 1 × (0.35 + 0.30) =
            // 0.78 lift; level aiming adds only the 0.13 base.
            double verticalLaunch = 0.08D + backcast * 0.025D + downwardAim * (0.35D + backcast * 0.15D);
            owner.m_5997_(recoil.f_82479_, verticalLaunch, recoil.f_82481_);
            owner.f_19864_ = true;
            owner.m_9236_().m_5594_(null, owner.m_20183_(), SoundEvents.f_12520_, SoundSource.PLAYERS,
                    0.75F, 0.7F + backcast * 0.12F);
        }
        // Only return_stroke tridents are tracked, so tickReturns only touches these.
        if (EnchantmentEnablement.rank(trident.getPersistentData(), PREFIX + "return_stroke", "return_stroke") > 0) {
            TRACKED_TRIDENTS.add(new TrackedTrident(trident));
        }
    }

    /**
     * Runs at LOWEST priority, so it scales whatever amount higher-priority hurt listeners have
     * already set. The victim must pass m_20072_. The level comes from the trident's data for
     * thrown hits, or from the attacker's m_21205_ item when the attacker struck directly with a
     * trident.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void amplifyDepthDamage(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_ || !event.getEntity().m_20072_()) return;
        Entity attackerEntity = event.getSource().m_7639_();
        Entity direct = event.getSource().m_7640_();
        if (!(attackerEntity instanceof LivingEntity attacker)) return;
        int enchantmentLevel;
        if (direct instanceof ThrownTrident trident) {
            enchantmentLevel = EnchantmentEnablement.rank(trident.getPersistentData(),
                    PREFIX + "crushing_depths", "crushing_depths");
        } else if (direct == attackerEntity && WeaponCompatibility.isTrident(attacker.m_21205_())) {
            enchantmentLevel = EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.CRUSHING_DEPTHS.get(), attacker.m_21205_());
        } else return;
        // A zero rank means no bonus, and the method leaves the amount untouched.
        if (enchantmentLevel == 0) return;
        // Depth is m_5736_ minus the floored Y coordinate, clamped at zero so entities above that
        // height get no bonus.
        int depth = Math.max(0, event.getEntity().m_9236_().m_5736_() - Mth.m_14107_(event.getEntity().m_20186_()));
        // The bonus is capped at +150%; for example, level 3 at depth 10 gives 0.6, so 10 damage
        // becomes 16, and the cap is reached once depth × level reaches 75.
        double bonus = Math.min(1.5D, depth * enchantmentLevel * 0.02D);
        event.setAmount((float) (event.getAmount() * (1.0D + bonus)));
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void tridentImpact(ProjectileImpactEvent event) {
        // Server-only, and spectral children are excluded here; protectFromSpectralTridents
        // (HIGHEST priority) handles them first.
        if (!(event.getProjectile() instanceof ThrownTrident trident) || !(trident.m_9236_() instanceof ServerLevel level)
                || trident.getPersistentData().m_128471_(CHILD_TAG)) return;
        CompoundTag data = trident.getPersistentData();
        Vec3 impact = event.getRayTraceResult().m_82450_();
        int depthCharge = EnchantmentEnablement.rank(data, PREFIX + "depth_charge", "depth_charge");
        // Checks the fluid at the block containing the impact point against the water tag, so both
        // block and entity hits can trigger the charge.
        boolean wetImpact = level.m_6425_(BlockPos.m_274446_(impact)).m_205070_(FluidTags.f_13131_);
        if (depthCharge > 0 && wetImpact) {
            // The charge detonates 10 ticks later in tickDepthCharges, using the owner captured
            // now.
            DEPTH_CHARGES.add(new DepthCharge(level, impact, trident.m_19749_(), depthCharge, level.m_46467_() + 10L));
        }
        int trifurcation = EnchantmentEnablement.rank(data, PREFIX + "trifurcation", "trifurcation");
        LivingEntity impactTarget = event.getRayTraceResult() instanceof EntityHitResult entityHit
                && entityHit.m_82443_() instanceof LivingEntity living ? living : null;
        // The persistent flag limits trifurcation to one trigger per trident, even if it impacts
        // again after bouncing or being thrown again.
        if (trifurcation > 0 && !data.m_128471_(TRIFURCATION_TRIGGERED)) {
            data.m_128379_(TRIFURCATION_TRIGGERED, true);
            spawnSpectralTridents(level, trident, impact, impactTarget, trifurcation);
        }
        // Everything below needs a living entity that was hit; block impacts stop here after depth
        // charge and trifurcation.
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit) || !(hit.m_82443_() instanceof LivingEntity target)) return;
        int transfix = EnchantmentEnablement.rank(data, PREFIX + "transfix", "transfix");
        if (transfix > 0) {
            // Replacing any existing entry keeps one transfix per target and restarts its timer
            // and anchor position.
            TRANSFIXED.removeIf(active -> active.target() == target);
            // Duration is 60 + 40 × level ticks, for example 140 ticks at level 2; the effect
            // below uses the same duration and level as amplifier.
            TRANSFIXED.add(new TransfixedTarget(level, target, transfix, level.m_46467_() + 60L + transfix * 40L,
                    target.m_20182_()));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60 + transfix * 40, transfix, false, true));
        }
        int ballast = EnchantmentEnablement.rank(data, PREFIX + "ballast", "ballast");
        if (ballast > 0) {
            BALLASTED.removeIf(active -> active.target() == target);
            // Ballast lasts 80 + 40 × level ticks, for example 160 at level 2, and re-hitting
            // resets it.
            BALLASTED.add(new BallastedTarget(level, target, ballast, level.m_46467_() + 80L + ballast * 40L));
        }
        int skewer = EnchantmentEnablement.rank(data, PREFIX + "skewer", "skewer");
        // The push uses the trident's current velocity, so a trident that has almost stopped does
        // not skewer.
        if (skewer > 0 && trident.m_20184_().m_82556_() > 0.01D) {
            Vec3 incoming = trident.m_20184_();
            Vec3 direction = new Vec3(incoming.f_82479_, 0.0D, incoming.f_82481_);
            // The push is horizontal; on a near-vertical hit the horizontal part is too small to
            // normalize, so the full velocity direction is used instead.
            if (direction.m_82556_() < 0.001D) direction = incoming.m_82541_();
            else direction = direction.m_82541_();
            // The initial shove is 0.48 + 0.13 × level, for example 0.74 at level 2, with a fixed
            // 0.12 upward component.
            double initialForce = 0.48D + skewer * 0.13D;
            target.m_20334_(direction.f_82479_ * initialForce, 0.12D, direction.f_82481_ * initialForce);
            target.f_19864_ = true;
            long now = level.m_46467_();
            // The shove always applies, but a new skewer run starts only once the pin cooldown
            // stored on the target has passed; otherwise particles and a sound are shown instead.
            if (now >= target.getPersistentData().m_128454_(SKEWER_PIN_COOLDOWN_END)) {
                SKEWERED.removeIf(active -> active.target() == target);
                // The skewer run lasts 8 + 4 × level ticks from now, for example 16 at level 2,
                // during which tickSkewer keeps driving the target.
                SKEWERED.add(new SkeweredTarget(level, target, direction, skewer, now, now + 8L + skewer * 4L));
            } else {
                level.m_8767_(ParticleTypes.f_123808_, target.m_20185_(), target.m_20188_(),
                        target.m_20189_(), 6, 0.18D, 0.2D, 0.18D, 0.035D);
                level.m_5594_(null, target.m_20183_(), SoundEvents.f_12346_, SoundSource.PLAYERS, 0.3F, 1.35F);
            }
        }
    }

    /**
     * Runs at HIGHEST priority, before tridentImpact, and only for tridents carrying CHILD_TAG.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void protectFromSpectralTridents(ProjectileImpactEvent event) {
        if (!(event.getProjectile() instanceof ThrownTrident trident) || !trident.getPersistentData().m_128471_(CHILD_TAG)) return;
        SpectralTrident spectral = SPECTRAL_TRIDENTS.stream()
                .filter(active -> active.trident() == trident)
                .findFirst()
                .orElse(null);
        // A child with no registry entry (evicted by the cap or cleaned up) is stopped without
        // damage and discarded, so it cannot hit anything.
        if (spectral == null) {
            event.setImpactResult(ProjectileImpactEvent.ImpactResult.STOP_AT_CURRENT_NO_DAMAGE);
            trident.m_146870_();
            return;
        }
        // Spectral tridents may only damage the target they were launched at.
        if (event.getRayTraceResult() instanceof EntityHitResult hit && hit.m_82443_() == spectral.target()) {
            // The flag lets tickSpectralTridents discard the child on the next server tick after
            // the hit goes through.
            trident.getPersistentData().m_128379_(CHILD_HIT_TAG, true);
            return;
        }
        // Any other hit, including blocks and other entities, is cancelled without damage and the
        // child is removed.
        event.setImpactResult(ProjectileImpactEvent.ImpactResult.STOP_AT_CURRENT_NO_DAMAGE);
        if (trident.m_9236_() instanceof ServerLevel level) level.m_8767_(ParticleTypes.f_123808_,
                trident.m_20185_(), trident.m_20186_(), trident.m_20189_(), 8, 0.12D, 0.12D, 0.12D, 0.035D);
        trident.m_146870_();
    }

    @SubscribeEvent
    public static void tickTridentEffects(TickEvent.ServerTickEvent event) {
        // Work happens only in the END phase, so each queue advances once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        tickReturns();
        tickTransfix();
        tickBallast();
        // tickSkewer runs before tickPins, so a pin created this tick freezes the target in the
        // same tick.
        tickSkewer();
        tickPins();
        tickDepthCharges();
        tickSpectralTridents();
    }

    /**
     * For tracked return_stroke tridents, damages living entities near the trident. Entries are
     * dropped once the trident fails m_6084_, passes m_213877_, or is not in a server level.
     */
    private static void tickReturns() {
        Iterator<TrackedTrident> iterator = TRACKED_TRIDENTS.iterator();
        while (iterator.hasNext()) {
            TrackedTrident tracked = iterator.next();
            ThrownTrident trident = tracked.trident;
            if (!trident.m_6084_() || trident.m_213877_() || !(trident.m_9236_() instanceof ServerLevel level)) {
                iterator.remove();
                continue;
            }
            // Only tridents for which m_36797_ holds deal return damage; others stay tracked and
            // are checked again next tick.
            if (!trident.m_36797_()) continue;
            int enchantmentLevel = EnchantmentEnablement.rank(trident.getPersistentData(),
                    PREFIX + "return_stroke", "return_stroke");
            LivingEntity owner = trident.m_19749_() instanceof LivingEntity living ? living : null;
            // The search box grows by 0.75 + 0.15 × level blocks, for example 1.05 at level 2, and
            // hits take 2 + 1.5 × level damage, 5 at level 2.
            for (LivingEntity target : level.m_6443_(LivingEntity.class, trident.m_20191_().m_82400_(0.75D + enchantmentLevel * 0.15D),
                    LivingEntity::m_6084_)) {
                // Each entity is struck at most once per tracked trident.
                if (target == owner || !tracked.hit.add(target.m_20148_())) continue;
                target.m_6469_(level.m_269111_().m_269525_(trident, owner), 2.0F + enchantmentLevel * 1.5F);
                level.m_8767_(ParticleTypes.f_123766_, target.m_20185_(), target.m_20186_() + 1.0D, target.m_20189_(), 2, 0.0D, 0.0D, 0.0D, 0.0D);
                level.m_5594_(null, target.m_20183_(), SoundEvents.f_12514_, SoundSource.PLAYERS, 0.7F, 1.25F);
            }
        }
    }

    /**
     * Damages transfixed targets that keep moving. lastPosition is refreshed every tick, so moved
     * measures displacement over the last tick only.
     */
    private static void tickTransfix() {
        Iterator<TransfixedTarget> iterator = TRANSFIXED.iterator();
        while (iterator.hasNext()) {
            TransfixedTarget active = iterator.next();
            if (!active.target().m_6084_() || active.level().m_46467_() >= active.endTime()) {
                iterator.remove();
                continue;
            }
            double moved = active.target().m_20182_().m_82554_(active.lastPosition());
            // Damage of 0.75 × level applies only on ticks where the target's f_19797_ counter is
            // a multiple of 10, limiting it to every tenth tick while moving.
            if (moved > 0.08D && active.target().f_19797_ % 10 == 0) {
                active.target().m_6469_(active.level().m_269111_().m_269264_(), 0.75F * active.enchantmentLevel());
                active.level().m_8767_(ParticleTypes.f_123797_, active.target().m_20185_(), active.target().m_20188_(),
                        active.target().m_20189_(), 4 + active.enchantmentLevel(), 0.18D, 0.25D, 0.18D, 0.04D);
            }
            active.setLastPosition(active.target().m_20182_());
        }
    }

    /**
     * While a ballasted target passes m_20072_, its horizontal speed is cut by 12% per tick and
     * its vertical speed is held at or below a downward limit.
     */
    private static void tickBallast() {
        Iterator<BallastedTarget> iterator = BALLASTED.iterator();
        while (iterator.hasNext()) {
            BallastedTarget active = iterator.next();
            LivingEntity target = active.target();
            if (!target.m_6084_() || active.level().m_46467_() >= active.endTime()) {
                iterator.remove();
                continue;
            }
            if (target.m_20072_()) {
                Vec3 movement = target.m_20184_();
                // Math.min keeps any faster downward speed but caps upward or slow movement at
                // -0.055 × level, for example -0.11 at level 2.
                target.m_20334_(movement.f_82479_ * 0.88D, Math.min(movement.f_82480_, -0.055D * active.enchantmentLevel()),
                        movement.f_82481_ * 0.88D);
                target.f_19864_ = true;
                if (target.f_19797_ % 4 == 0) active.level().m_8767_(ParticleTypes.f_123795_, target.m_20185_(),
                        target.m_20186_() + 1.0D, target.m_20189_(), 5, 0.3D, 0.5D, 0.3D, 0.04D);
            }
        }
    }

    /**
     * Drives each skewered target along its stored direction until it meets terrain, then converts
     * the run into a pin.
     */
    private static void tickSkewer() {
        Iterator<SkeweredTarget> iterator = SKEWERED.iterator();
        while (iterator.hasNext()) {
            SkeweredTarget active = iterator.next();
            LivingEntity target = active.target();
            if (!target.m_6084_() || active.level().m_46467_() >= active.endTime()) {
                iterator.remove();
                continue;
            }
            // The first 3 ticks ignore collisions, so a target already touching a wall when hit is
            // not pinned at once.
            boolean graceComplete = active.level().m_46467_() >= active.startTime() + 3L;
            // Tests the target's box shifted 0.28 blocks along the push direction, so blocks just
            // ahead count as a wall even before the f_19862_ flag is set.
            boolean terrainAhead = !active.level().m_45756_(target, target.m_20191_()
                    .m_82383_(active.direction().m_82490_(0.28D)));
            if (graceComplete && (target.f_19862_ || terrainAhead)) {
                long now = active.level().m_46467_();
                long pinEnd = now + 20L + active.enchantmentLevel() * 10L;
                // The cooldown is checked again here because another skewer may have pinned the
                // target after this run started; in that case the run simply ends.
                if (now < target.getPersistentData().m_128454_(SKEWER_PIN_COOLDOWN_END)) {
                    iterator.remove();
                    continue;
                }
                // The pin lasts 20 + 10 × level ticks and the cooldown ends 100 ticks later; at
                // level 2 a pin at tick T ends at T+40 and allows a new pin from T+140.
                target.getPersistentData().m_128356_(SKEWER_PIN_COOLDOWN_END, pinEnd + SKEWER_PIN_RECOVERY_TICKS);
                PINNED.removeIf(pin -> pin.target() == target);
                PINNED.add(new PinnedTarget(active.level(), target, pinEnd));
                active.level().m_5594_(null, target.m_20183_(), SoundEvents.f_12515_,
                        SoundSource.PLAYERS, 0.9F, 0.75F);
                iterator.remove();
                continue;
            }
            // The per-tick push is 0.36 + 0.09 × level, for example 0.54 at level 2, slightly
            // weaker than the initial shove.
            double force = 0.36D + active.enchantmentLevel() * 0.09D;
            target.m_20334_(active.direction().f_82479_ * force, 0.075D, active.direction().f_82481_ * force);
            target.f_19864_ = true;
        }
    }

    /**
     * Holds pinned targets in place until their pin time ends or they fail m_6084_.
     */
    private static void tickPins() {
        Iterator<PinnedTarget> iterator = PINNED.iterator();
        while (iterator.hasNext()) {
            PinnedTarget active = iterator.next();
            if (!active.target().m_6084_() || active.level().m_46467_() >= active.endTime()) {
                iterator.remove();
                continue;
            }
            // Velocity is overwritten every tick, cancelling any knockback or movement the target
            // gained since the last tick.
            active.target().m_20256_(Vec3.f_82478_);
            active.target().f_19864_ = true;
            if (active.target().f_19797_ % 5 == 0) active.level().m_8767_(ParticleTypes.f_123797_,
                    active.target().m_20185_(), active.target().m_20188_(), active.target().m_20189_(), 3, 0.15D, 0.25D, 0.15D, 0.02D);
        }
    }

    /**
     * Detonates each queued charge once its tick is reached, then removes it, so a charge fires
     * exactly once.
     */
    private static void tickDepthCharges() {
        Iterator<DepthCharge> iterator = DEPTH_CHARGES.iterator();
        while (iterator.hasNext()) {
            DepthCharge charge = iterator.next();
            if (charge.level().m_46467_() < charge.detonateAt()) continue;
            // At level 2 the radius is 2.35 and the base damage 4.0.
            float radius = 1.25F + charge.enchantmentLevel() * 0.55F;
            float pressureDamage = 1.5F + charge.enchantmentLevel() * 1.25F;
            // The query box is a cube, so entities in its corners can be farther than radius away;
            // the 0.35 falloff floor still applies to them.
            for (LivingEntity target : charge.level().m_6443_(LivingEntity.class,
                    new AABB(charge.position(), charge.position()).m_82400_(radius), LivingEntity::m_6084_)) {
                if (target == charge.owner()) continue;
                double distance = target.m_20182_().m_82554_(charge.position());
                // Example at level 2: a target 1.175 blocks away gets falloff 0.5, so 2.0 damage
                // and a push of 0.22, with 0.21 upward.
                double falloff = Math.max(0.35D, 1.0D - distance / radius);
                target.m_6469_(charge.level().m_269111_().m_269036_(charge.owner(), charge.owner()), (float) (pressureDamage * falloff));
                Vec3 direction = target.m_20182_().m_82546_(charge.position());
                // A target exactly at the center cannot be given a direction, so it takes damage
                // but gets no push.
                if (direction.m_82556_() > 0.001D) {
                    Vec3 push = direction.m_82541_().m_82490_((0.28D + charge.enchantmentLevel() * 0.08D) * falloff);
                    target.m_5997_(push.f_82479_, 0.14D + charge.enchantmentLevel() * 0.035D, push.f_82481_);
                    target.f_19864_ = true;
                }
            }
            charge.level().m_8767_(ParticleTypes.f_123812_, charge.position().f_82479_, charge.position().f_82480_,
                    charge.position().f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            charge.level().m_8767_(ParticleTypes.f_123772_, charge.position().f_82479_, charge.position().f_82480_,
                    charge.position().f_82481_, 30 + charge.enchantmentLevel() * 15, radius * 0.45D, radius * 0.35D,
                    radius * 0.45D, 0.18D);
            charge.level().m_8767_(ParticleTypes.f_123769_, charge.position().f_82479_, charge.position().f_82480_,
                    charge.position().f_82481_, 20 + charge.enchantmentLevel() * 10, radius * 0.4D, radius * 0.25D,
                    radius * 0.4D, 0.16D);
            charge.level().m_6263_(null, charge.position().f_82479_, charge.position().f_82480_, charge.position().f_82481_,
                    SoundEvents.f_11913_, SoundSource.PLAYERS, 0.8F, 0.65F);
            iterator.remove();
        }
    }

    /**
     * Launches level + 1 homing child tridents at a target and registers them in
     * SPECTRAL_TRIDENTS; does nothing without a living owner or a valid target.
     */
    private static void spawnSpectralTridents(ServerLevel level, ThrownTrident source, Vec3 impact,
            LivingEntity directTarget, int enchantmentLevel) {
        if (!(source.m_19749_() instanceof LivingEntity owner)) return;
        LivingEntity target = directTarget;
        // The direct hit is replaced when it is missing, fails m_6084_, is the owner, or passes
        // owner.m_7307_; the fallback is the nearest eligible entity within 8 + 2 × level blocks
        // of the impact, ranked by m_20238_.
        if (target == null || !target.m_6084_() || target == owner || owner.m_7307_(target)) {
            target = level.m_6443_(LivingEntity.class,
                            new AABB(impact, impact).m_82400_(8.0D + enchantmentLevel * 2.0D),
                            candidate -> candidate.m_6084_() && candidate != owner
                                    && !owner.m_7307_(candidate))
                    .stream()
                    .min(Comparator.comparingDouble(candidate -> candidate.m_20238_(impact)))
                    .orElse(null);
        }
        if (target == null) return;
        // For example, level 2 gives 3 children spaced 120 degrees apart.
        int count = enchantmentLevel + 1;
        for (int index = 0; index < count; index++) {
            ThrownTrident child = new ThrownTrident(level, owner, new ItemStack(Items.f_42713_));
            // The tag is set before m_7967_ adds the child, so rememberThrownTrident and
            // tridentImpact ignore it.
            child.getPersistentData().m_128379_(CHILD_TAG, true);
            child.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
            // Children spawn on a ring above the target, alternating between two radii and heights.
            double angle = Math.PI * 2.0D * index / count;
            double radius = 2.15D + (index % 2) * 0.35D;
            Vec3 spawn = target.m_20182_().m_82520_(Math.cos(angle) * radius,
                    target.m_20206_() + 0.8D + (index % 2) * 0.3D, Math.sin(angle) * radius);
            child.m_6034_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_);
            // Aims at m_146892_ shifted by 0.45 of the target's current velocity, leading a moving
            // target.
            Vec3 aim = target.m_146892_().m_82549_(target.m_20184_().m_82490_(0.45D))
                    .m_82546_(spawn).m_82541_();
            child.m_6686_(aim.f_82479_, aim.f_82480_, aim.f_82481_, 1.7F + enchantmentLevel * 0.12F, 0.0F);
            level.m_7967_(child);
            // Cap the number of live spectral tridents, discarding the oldest first.
            while (SPECTRAL_TRIDENTS.size() >= 20) {
                SpectralTrident oldest = SPECTRAL_TRIDENTS.remove(0);
                if (!oldest.trident().m_213877_()) oldest.trident().m_146870_();
            }
            // Each child may live for at most 45 ticks before tickSpectralTridents discards it.
            SPECTRAL_TRIDENTS.add(new SpectralTrident(child, target, owner, level.m_46467_() + 45L));
        }
        level.m_8767_(ParticleTypes.f_123808_, target.m_20185_(), target.m_20188_(), target.m_20189_(),
                18 + count * 6, 0.45D, 0.45D, 0.45D, 0.12D);
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), SoundEvents.f_12520_,
                SoundSource.PLAYERS, 0.85F, 1.35F);
    }

    /**
     * Homes live children toward their target and discards them once they have hit, their target
     * is gone, or their lifetime has run out.
     */
    private static void tickSpectralTridents() {
        Iterator<SpectralTrident> iterator = SPECTRAL_TRIDENTS.iterator();
        while (iterator.hasNext()) {
            SpectralTrident spectral = iterator.next();
            // Children already removed by other means are only unregistered, without particles.
            if (spectral.trident().m_213877_() || !spectral.trident().m_6084_()) {
                iterator.remove();
                continue;
            }
            if (!spectral.target().m_6084_() || spectral.target().m_213877_()
                    || spectral.trident().getPersistentData().m_128471_(CHILD_HIT_TAG)
                    || spectral.trident().m_9236_().m_46467_() >= spectral.removeAt()) {
                if (spectral.trident().m_9236_() instanceof ServerLevel level) level.m_8767_(
                        ParticleTypes.f_123808_, spectral.trident().m_20185_(), spectral.trident().m_20186_(),
                        spectral.trident().m_20189_(), 8, 0.15D, 0.15D, 0.15D, 0.04D);
                spectral.trident().m_146870_();
                iterator.remove();
                continue;
            }
            // Steer towards the target's predicted eye position while keeping at least a minimum speed.
            Vec3 velocity = spectral.trident().m_20184_();
            // The speed never drops below 1.65, so a slowed child is sped back up.
            double speed = Math.max(1.65D, velocity.m_82553_());
            Vec3 desired = spectral.target().m_146892_()
                    .m_82549_(spectral.target().m_20184_().m_82490_(0.35D))
                    .m_82546_(spectral.trident().m_20182_()).m_82541_();
            Vec3 current = velocity.m_82556_() > 0.001D ? velocity.m_82541_() : desired;
            // The new heading is 28% current direction and 72% toward the target, renormalized;
            // for example, if they are at right angles the child turns about 69 degrees toward the
            // target in a single tick.
            Vec3 corrected = current.m_82490_(0.28D).m_82549_(desired.m_82490_(0.72D)).m_82541_().m_82490_(speed);
            spectral.trident().m_20256_(corrected);
            spectral.trident().f_19812_ = true;
            if (spectral.trident().f_19797_ % 3 == 0 && spectral.trident().m_9236_() instanceof ServerLevel level) {
                level.m_8767_(ParticleTypes.f_123808_, spectral.trident().m_20185_(), spectral.trident().m_20186_(),
                        spectral.trident().m_20189_(), 2, 0.05D, 0.05D, 0.05D, 0.01D);
            }
        }
    }

    /**
     * Drops queued state for the unloading level so no later tick touches its entities; spectral
     * children in it are also discarded.
     */
    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        TRACKED_TRIDENTS.removeIf(tracked -> tracked.trident.m_9236_() == event.getLevel());
        TRANSFIXED.removeIf(target -> target.level() == event.getLevel());
        BALLASTED.removeIf(target -> target.level() == event.getLevel());
        SKEWERED.removeIf(target -> target.level() == event.getLevel());
        PINNED.removeIf(target -> target.level() == event.getLevel());
        DEPTH_CHARGES.removeIf(charge -> charge.level() == event.getLevel());
        SPECTRAL_TRIDENTS.removeIf(spectral -> {
            if (spectral.trident().m_9236_() != event.getLevel()) return false;
            if (!spectral.trident().m_213877_()) spectral.trident().m_146870_();
            return true;
        });
    }

    /**
     * Pairs a return_stroke trident with the UUIDs it has already damaged; the set is mutable,
     * which is why this is a class rather than a record.
     */
    private static final class TrackedTrident {
        private final ThrownTrident trident;
        private final Set<UUID> hit = new HashSet<>();

        private TrackedTrident(ThrownTrident trident) {
            this.trident = trident;
        }
    }

    /**
     * Transfix entry whose lastPosition is rewritten every tick by tickTransfix, so it cannot be
     * an immutable record.
     */
    private static final class TransfixedTarget {
        private final ServerLevel level;
        private final LivingEntity target;
        private final int enchantmentLevel;
        private final long endTime;
        private Vec3 lastPosition;

        private TransfixedTarget(ServerLevel level, LivingEntity target, int enchantmentLevel, long endTime, Vec3 lastPosition) {
            this.level = level;
            this.target = target;
            this.enchantmentLevel = enchantmentLevel;
            this.endTime = endTime;
            this.lastPosition = lastPosition;
        }

        private ServerLevel level() { return level; }
        private LivingEntity target() { return target; }
        private int enchantmentLevel() { return enchantmentLevel; }
        private long endTime() { return endTime; }
        private Vec3 lastPosition() { return lastPosition; }
        private void setLastPosition(Vec3 value) { lastPosition = value; }
    }

    /**
     * Ballast entry, expiring when the level time reaches endTime.
     */
    private record BallastedTarget(ServerLevel level, LivingEntity target, int enchantmentLevel, long endTime) {
    }

    /**
     * Skewer run entry; startTime sets the 3-tick grace window and direction is the normalized
     * push heading.
     */
    private record SkeweredTarget(ServerLevel level, LivingEntity target, Vec3 direction, int enchantmentLevel,
                                  long startTime, long endTime) {
    }

    /**
     * Pin entry; the target is frozen until endTime.
     */
    private record PinnedTarget(ServerLevel level, LivingEntity target, long endTime) {
    }

    /**
     * Queued charge; owner is excluded from the blast and passed as the damage source's entities,
     * and may be null if the trident had none.
     */
    private record DepthCharge(ServerLevel level, Vec3 position, Entity owner, int enchantmentLevel, long detonateAt) {
    }

    /**
     * Registered spectral child with its assigned target, owner and removal tick.
     */
    private record SpectralTrident(ThrownTrident trident, LivingEntity target, LivingEntity owner, long removeAt) {
    }
}
