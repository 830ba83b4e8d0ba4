/*
 * Turns a bow-like weapon enchantment into a fanned salvo of four arrows whose flight and landing
 * spawn tagged fish and knockback blasts. beginSalvo registers the original arrow and three copies
 * under one shared group UUID in SHOTS. impact spawns fish, fires one blast per group and queues
 * direct-hit launches. The server tick runs the queued launches, drops trail fish, expires or
 * detonates fish and releases finished groups. All handlers share four static collections, and
 * level unload purges each entry tied to the unloading level.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.ProjectileSourceData;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.AbstractSchoolingFish;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FishpocalypseEvents {
    /**
     * Persistent-data keys: COPY_TAG stops copies from starting their own salvo, TRIGGERED_TAG
     * makes impact run once per arrow, and FISH_TAG marks spawned fish so blasts skip them and
     * drops, experience and bucket use are suppressed.
     */
    private static final String COPY_TAG = "enchantaporeum:codaclysm_copy";
    private static final String TRIGGERED_TAG = "enchantaporeum:codaclysm_triggered";
    private static final String FISH_TAG = "enchantaporeum:codaclysm_fish";

    /**
     * Passed to ProjectileEffectCooldowns.tryActivate; 240 ticks is 12 seconds at the normal 20
     * ticks per second.
     */
    private static final int COOLDOWN_TICKS = 240;
    /**
     * spawnFish stores the current level time plus this as expireAt, and tick discards the fish
     * once the level time reaches it.
     */
    private static final int FISH_LIFETIME_TICKS = 300;
    /**
     * Caps the trail fish each arrow drops in flight, and also sets how many fish the impact burst
     * spawns.
     */
    private static final int MAX_TRAIL_FISH_PER_ARROW = 5;
    /**
     * trimOldestGroup drops one group when the owner already has this many distinct groups among
     * live fish.
     */
    private static final int MAX_ACTIVE_GROUPS_PER_OWNER = 3;
    private static final float FISH_EXPLOSION_POWER = 1.0F;

    /**
     * FISH keeps spawn order, so index 0 is always the oldest entry; spawnFish and trimOldestGroup
     * both rely on this.
     */
    private static final List<TrackedShot> SHOTS = new ArrayList<>();
    private static final List<MaelstromFish> FISH = new ArrayList<>();
    private static final List<PendingDirectLaunch> PENDING_DIRECT_LAUNCHES = new ArrayList<>();
    /**
     * Holds groups whose primary blast has already fired; tick and unload remove a group once no
     * shot or fish refers to it.
     */
    private static final Set<UUID> IMPACTED_GROUPS = new HashSet<>();

    private FishpocalypseEvents() {
    }

    /**
     * Only server-side arrows that are newly spawned, count as direct ammo, are not copies and
     * have a living owner qualify; the weapon must carry the enchantment and the cooldown must
     * activate.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void beginSalvo(EntityJoinLevelEvent event) {
        if (!Config.isEnabled("codaclysm")) return;
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof AbstractArrow original)) return;
        // Copies carry COPY_TAG, so adding them to the level below fires this handler again but
        // returns here instead of recursing.
        if (event.loadedFromDisk() || !ProjectileSourceData.isDirectAmmo(original) || original.getPersistentData().m_128471_(COPY_TAG)) return;
        if (!(original.m_9236_() instanceof ServerLevel level) || !(original.m_19749_() instanceof LivingEntity owner)) return;

        ItemStack weapon = ProjectileSourceData.weapon(original, owner, ProjectileSourceData.Family.BOW_LIKE);
        int enchantmentLevel = EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.CODACLYSM.get(), weapon);
        if (enchantmentLevel <= 0) return;
        // A refused activation returns before any state changes, so no group, sounds or fish are
        // created.
        if (!ProjectileEffectCooldowns.tryActivate(original, owner, level, "codaclysm", COOLDOWN_TICKS, "Codaclysm I")) return;

        // Runs before the new group exists, so that group can never be the one trimmed.
        trimOldestGroup(owner);
        UUID group = UUID.randomUUID();

        // Captured before the original is rotated, so every copy's angle is applied to the same
        // unrotated velocity.
        Vec3 baseVelocity = original.m_20184_();
        Vec3 muzzle = original.m_20182_();
        level.m_6263_(null, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, SoundEvents.f_12517_, SoundSource.PLAYERS, 0.9F, 0.72F);
        level.m_6263_(null, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, SoundEvents.f_11847_, SoundSource.PLAYERS, 0.9F, 0.68F);
        level.m_6263_(null, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, SoundEvents.f_12291_, SoundSource.PLAYERS, 0.55F, 0.78F);
        particleRing(level, ParticleTypes.f_123772_, muzzle, 0.42, 14, 0.08);
        level.m_8767_(ParticleTypes.f_123769_, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, 12, 0.24, 0.18, 0.24, 0.12);

        // Yaw offsets in degrees: the original takes -2.25 and the copies take the other three,
        // giving 1.5 degrees between neighbours and 4.5 between the outer arrows.
        double[] angles = {-2.25, -0.75, 0.75, 2.25};
        original.m_20256_(baseVelocity.m_82524_((float) Math.toRadians(angles[0])));
        TrackedShot originalShot = new TrackedShot(original, owner, group);
        SHOTS.add(originalShot);
        // The first trail fish drops at launch, so trailFish starts at 1 and tick can add at most
        // four more.
        dropTrailFish(level, originalShot);
        SeekingEvents.trackGeneratedArrow(original, 3);

        CompoundTag saved = new CompoundTag();
        // If serialization fails, the original still flies alone as a tracked shot with its first
        // trail fish.
        if (!original.m_20223_(saved)) return;
        // Strip identity so every loaded copy gets a fresh UUID and the owner is set explicitly.
        saved.m_128473_("UUID");
        saved.m_128473_("Owner");

        for (int index = 1; index < angles.length; index++) {
            // Every copy is built from the same saved tag; a result that is not an arrow is
            // skipped, so fewer than three copies may appear.
            Entity loaded = EntityType.m_20645_(saved.m_6426_(), level, entity -> entity);
            if (!(loaded instanceof AbstractArrow copy)) continue;

            copy.getPersistentData().m_128379_(COPY_TAG, true);
            // Only the original keeps its pickup setting, so the copies never return extra ammo.
            copy.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
            copy.m_6034_(original.m_20185_(), original.m_20186_(), original.m_20189_());
            copy.m_20256_(baseVelocity.m_82524_((float) Math.toRadians(angles[index])));
            // The copy gets 40% of the original's value with a floor of 0.5: 2.0 gives 0.8, and
            // 1.0 gives 0.4, which the floor raises to 0.5.
            copy.m_36781_(Math.max(0.5, original.m_36789_() * 0.4));
            // The owner must be set here because the Owner key was removed from the saved tag.
            copy.m_5602_(owner);
            level.m_7967_(copy);
            TrackedShot copyShot = new TrackedShot(copy, owner, group);
            SHOTS.add(copyShot);
            dropTrailFish(level, copyShot);
            SeekingEvents.trackGeneratedArrow(copy, 3);
        }
    }

    /**
     * Acts only on tracked arrows and only once per arrow, marking TRIGGERED_TAG before any effect
     * runs.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void impact(ProjectileImpactEvent event) {
        if (!Config.isEnabled("codaclysm")) return;
        if (!(event.getProjectile() instanceof AbstractArrow arrow) || !(arrow.m_9236_() instanceof ServerLevel level)) return;
        if (arrow.getPersistentData().m_128471_(TRIGGERED_TAG)) return;

        TrackedShot shot = findShot(arrow);
        if (shot == null) return;

        arrow.getPersistentData().m_128379_(TRIGGERED_TAG, true);
        Vec3 impact = event.getRayTraceResult().m_82450_();
        // Five fish fan out evenly at 72-degree steps, each with a small random angular shift
        // scaled by 0.35 and a random outward and upward drift, starting 0.25 above the hit point.
        for (int index = 0; index < MAX_TRAIL_FISH_PER_ARROW; index++) {
            double angle = Math.PI * 2.0 * index / MAX_TRAIL_FISH_PER_ARROW + level.f_46441_.m_188500_() * 0.35;
            Vec3 motion = new Vec3(
                    Math.cos(angle) * (0.035 + level.f_46441_.m_188500_() * 0.035),
                    0.11 + level.f_46441_.m_188500_() * 0.07,
                    Math.sin(angle) * (0.035 + level.f_46441_.m_188500_() * 0.035)
            );
            spawnFish(level, impact.m_82520_(0.0, 0.25, 0.0), motion, shot);
        }

        // Set only when the ray hit a living entity; a block hit leaves it null.
        LivingEntity direct = event.getRayTraceResult() instanceof EntityHitResult hit && hit.m_82443_() instanceof LivingEntity living
                ? living
                : null;
        // Set.add returns true only for the first arrow of the group to land, so the area blast
        // and the owner's ground launch fire once per salvo.
        boolean primaryImpact = IMPACTED_GROUPS.add(shot.group);
        if (primaryImpact) {
            launchBlast(level, impact, shot.owner, direct, arrow.m_20184_());
            // The owner launch is guaranteed only when the first landing arrow hit no living
            // target.
            if (direct == null) guaranteeGroundLaunch(impact, shot.owner);
        }
        if (direct != null) {
            // Every arrow that hits a living target queues a launch, but scheduleDirectLaunch
            // keeps one per group and target.
            scheduleDirectLaunch(level, direct, shot.owner, impact, arrow.m_20184_(), shot.group);
            if (primaryImpact) direct.f_19802_ = 0;
        }

        level.m_8767_(ParticleTypes.f_123812_, impact.f_82479_, impact.f_82480_, impact.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        level.m_8767_(ParticleTypes.f_123769_, impact.f_82479_, impact.f_82480_, impact.f_82481_, 45, 1.1, 0.65, 1.1, 0.3);
        level.m_8767_(ParticleTypes.f_123772_, impact.f_82479_, impact.f_82480_, impact.f_82481_, 36, 0.9, 0.55, 0.9, 0.25);
        level.m_8767_(ParticleTypes.f_123816_, impact.f_82479_, impact.f_82480_ + 0.15, impact.f_82481_, 23, 0.7, 0.18, 0.7, 0.22);
        particleRing(level, ParticleTypes.f_123796_, impact.m_82520_(0.0, 0.12, 0.0), 1.6, 24, 0.34);
        particleRing(level, ParticleTypes.f_123772_, impact.m_82520_(0.0, 0.28, 0.0), 2.5, 32, 0.22);
        level.m_6263_(null, impact.f_82479_, impact.f_82480_, impact.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 1.15F, 0.72F);
        level.m_6263_(null, impact.f_82479_, impact.f_82480_, impact.f_82481_, SoundEvents.f_11917_, SoundSource.PLAYERS, 0.9F, 0.9F);
        level.m_6263_(null, impact.f_82479_, impact.f_82480_, impact.f_82481_, SoundEvents.f_11773_, SoundSource.PLAYERS, 0.8F, 0.82F);
        level.m_6263_(null, impact.f_82479_, impact.f_82480_, impact.f_82481_, SoundEvents.f_11760_, SoundSource.PLAYERS, 1.0F, 0.58F);
        // Removing the shot ends its trail and spiral; TRIGGERED_TAG separately blocks a repeat
        // impact for this arrow.
        SHOTS.remove(shot);
    }

    /**
     * Works only in the END phase, in a fixed order: due launches first, then shot trails and
     * spiral particles, then fish expiry and fusing, and finally group cleanup.
     */
    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (!Config.isEnabled("codaclysm")) return;
        if (event.phase != TickEvent.Phase.END) return;

        Iterator<PendingDirectLaunch> launches = PENDING_DIRECT_LAUNCHES.iterator();
        while (launches.hasNext()) {
            PendingDirectLaunch launch = launches.next();
            // Launches are scheduled one tick ahead, so they run on the tick after the impact.
            if (launch.level.m_46467_() < launch.executeAt) continue;
            launches.remove();
            applyDirectLaunch(launch);
        }

        Iterator<TrackedShot> shots = SHOTS.iterator();
        while (shots.hasNext()) {
            TrackedShot shot = shots.next();
            AbstractArrow arrow = shot.arrow;
            // Shots whose arrow is no longer alive, was removed or left a server level are dropped
            // without further effect.
            if (!arrow.m_6084_() || arrow.m_213877_() || !(arrow.m_9236_() instanceof ServerLevel level)) {
                shots.remove();
                continue;
            }

            shot.lastPosition = arrow.m_20182_();
            // A trail fish drops on even values of the arrow's f_19797_ counter, so the four extra
            // fish come no faster than one every other tick.
            if (shot.trailFish < MAX_TRAIL_FISH_PER_ARROW && arrow.f_19797_ % 2 == 0) {
                dropTrailFish(level, shot);
            }

            if (arrow.f_19797_ % 2 == 0) {
                // Spiral mote coiling around the arrow's flight axis.
                double phase = arrow.f_19797_ * 0.72 + (shot.group.hashCode() & 7);
                Vec3 velocity = arrow.m_20184_();
                // The fallbacks keep the coil basis usable when the velocity is near zero or the
                // derived side vector collapses.
                Vec3 axis = velocity.m_82556_() > 0.001 ? velocity.m_82541_() : new Vec3(0.0, 0.0, 1.0);
                Vec3 side = axis.m_82537_(new Vec3(0.0, 1.0, 0.0));
                if (side.m_82556_() < 0.001) side = new Vec3(1.0, 0.0, 0.0);
                side = side.m_82541_();
                Vec3 up = side.m_82537_(axis).m_82541_();
                Vec3 coil = side.m_82490_(Math.cos(phase) * 0.24).m_82549_(up.m_82490_(Math.sin(phase) * 0.24));
                Vec3 mote = arrow.m_20182_().m_82549_(coil);
                level.m_8767_(ParticleTypes.f_123772_, mote.f_82479_, mote.f_82480_, mote.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }

        List<MaelstromFish> ready = new ArrayList<>();
        Iterator<MaelstromFish> fishIterator = FISH.iterator();
        while (fishIterator.hasNext()) {
            MaelstromFish fish = fishIterator.next();
            // Detonated fish stay in FISH until this pass removes them on the next tick.
            if (fish.detonated || fish.entity.m_213877_()) {
                fishIterator.remove();
                continue;
            }

            long now = fish.level.m_46467_();
            // Expiry is checked first, so a fish whose fuse and expiry fall on the same tick is
            // discarded without exploding.
            if (now >= fish.expireAt) {
                fish.entity.m_146870_();
                fishIterator.remove();
            } else if (fish.fuseAt >= 0L && now >= fish.fuseAt) {
                ready.add(fish);
            }
        }
        // Detonation waits until the scan ends, because detonate itself loops over FISH to fuse
        // neighbours.
        ready.forEach(FishpocalypseEvents::detonate);
        if (!IMPACTED_GROUPS.isEmpty()) {
            IMPACTED_GROUPS.removeIf(group -> SHOTS.stream().noneMatch(otherShot -> otherShot.group.equals(group))
                    && FISH.stream().noneMatch(otherFish -> otherFish.group.equals(group)));
        }
    }

    /**
     * Hits every living entity within 6.5 horizontal blocks of the impact, pushing it outward and
     * up and damaging all but the shooter. It skips tagged fish, targets that pass owner.m_7307_
     * unless the target is the shooter, and targets that pass m_5833_.
     */
    private static void launchBlast(ServerLevel level, Vec3 impact, LivingEntity owner, LivingEntity direct, Vec3 arrowVelocity) {
        double radius = 6.5;
        for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(impact, impact).m_82400_(radius),
                LivingEntity::m_6084_)) {
            boolean shooter = target == owner;
            if (target.getPersistentData().m_128471_(FISH_TAG)) continue;
            if (!shooter && owner.m_7307_(target)) continue;
            if (target.m_5833_()) continue;

            Vec3 outward = target.m_20182_().m_82546_(impact).m_82542_(1.0, 0.0, 1.0);
            double distance = outward.m_82553_();
            // The box query also returns corners beyond the radius; this horizontal check trims
            // the area to a circle.
            if (distance > radius) continue;
            // A target standing on the impact point is pushed along the arrow's horizontal
            // velocity, or along +x if that is also zero.
            if (outward.m_82556_() < 0.001) outward = new Vec3(arrowVelocity.f_82479_, 0.0, arrowVelocity.f_82481_);
            if (outward.m_82556_() < 0.001) outward = new Vec3(1.0, 0.0, 0.0);
            // Falloff runs from 1.0 at the centre to 0.30 at the edge; at distance 3.25 it is
            // 0.65, giving push 1.82, lift 2.47 and damage 2.3.
            double falloff = 0.30 + 0.70 * (1.0 - distance / radius);

            // The clamped f_22278_ attribute scales both push terms by (1 - value), so a value of
            // 1.0 cancels the launch entirely.
            double resistance = Mth.m_14008_(target.m_21133_(Attributes.f_22278_), 0.0, 1.0);
            // A direct-hit target takes fixed values (4.8 push, 4.0 lift, 3 damage); the shooter
            // gets 1.25 push and 3.2 lift with no damage.
            double horizontal = (direct == target ? 4.8 : shooter ? 1.25 : 2.8 * falloff) * (1.0 - resistance);
            double vertical = (direct == target ? 4.0 : shooter ? 3.2 : 1.3 + 1.8 * falloff) * (1.0 - resistance);

            Vec3 push = outward.m_82541_().m_82490_(horizontal);
            // Horizontal velocity is replaced, while vertical never drops below the target's
            // current upward speed.
            target.m_20334_(push.f_82479_, Math.max(target.m_20184_().f_82480_, vertical), push.f_82481_);
            target.f_19864_ = true;

            if (shooter) continue;

            float damage = direct == target ? 3.0F : (float) (1.0 + 2.0 * falloff);
            target.m_6469_(level.m_269111_().m_269036_(owner, owner), damage);
        }
    }

    /**
     * Lifts the owner when they are within 8 blocks (full 3D distance) of a block impact. At
     * distance 4, falloff is 0.86, giving lift 2.752 and a 0.688 horizontal recoil away from the
     * point with no resistance.
     */
    private static void guaranteeGroundLaunch(Vec3 impact, LivingEntity owner) {
        double distance = owner.m_20182_().m_82554_(impact);
        if (distance > 8.0) return;
        double falloff = 0.72 + 0.28 * (1.0 - distance / 8.0);
        // The resistance clamp stops at 0.65, so at least 35% of the lift always remains.
        double resistance = Mth.m_14008_(owner.m_21133_(Attributes.f_22278_), 0.0, 0.65);
        double vertical = 3.2 * falloff * (1.0 - resistance);
        Vec3 recoil = owner.m_20182_().m_82546_(impact).m_82542_(1.0, 0.0, 1.0);
        // When the owner stands straight above the impact, the tiny unnormalized recoil is added
        // unchanged.
        if (recoil.m_82556_() > 0.001) recoil = recoil.m_82541_().m_82490_(0.8 * falloff);
        Vec3 current = owner.m_20184_();
        owner.m_20334_(current.f_82479_ + recoil.f_82479_, Math.max(current.f_82480_, vertical), current.f_82481_ + recoil.f_82481_);
        owner.f_19864_ = true;
    }

    private static void scheduleDirectLaunch(ServerLevel level, LivingEntity target, LivingEntity owner, Vec3 impact, Vec3 arrowVelocity, UUID group) {
        // Multiple arrows of one salvo hitting the same target queue only one launch.
        if (PENDING_DIRECT_LAUNCHES.stream().anyMatch(launch -> launch.group.equals(group) && launch.target == target)) return;
        PENDING_DIRECT_LAUNCHES.add(new PendingDirectLaunch(level, target, owner, impact, arrowVelocity, group, level.m_46467_() + 1L));
    }

    /**
     * The target's own state is re-checked at run time, since it may have died or been removed
     * during the one-tick delay.
     */
    private static void applyDirectLaunch(PendingDirectLaunch launch) {
        LivingEntity target = launch.target;
        if (!target.m_6084_() || target.m_213877_() || target == launch.owner || launch.owner.m_7307_(target)) return;

        Vec3 outward = target.m_20182_().m_82546_(launch.impact).m_82542_(1.0, 0.0, 1.0);
        if (outward.m_82556_() < 0.001) outward = launch.arrowVelocity.m_82542_(1.0, 0.0, 1.0);
        if (outward.m_82556_() < 0.001) outward = new Vec3(1.0, 0.0, 0.0);
        double resistance = Mth.m_14008_(target.m_21133_(Attributes.f_22278_), 0.0, 1.0);
        // Full resistance keeps 35% of the launch: push 4.8 × 0.35 = 1.68 and lift 4.0 × 0.35 =
        // 1.4.
        double resistanceFactor = 1.0 - 0.65 * resistance;
        Vec3 push = outward.m_82541_().m_82490_(4.8 * resistanceFactor);
        Vec3 current = target.m_20184_();
        // Unlike launchBlast, the push is added to current horizontal velocity, so it stacks on
        // the blast from the previous tick.
        target.m_20334_(current.f_82479_ + push.f_82479_, Math.max(current.f_82480_, 4.0 * resistanceFactor), current.f_82481_ + push.f_82481_);
        target.f_19864_ = true;
        launch.level.m_8767_(ParticleTypes.f_123796_, target.m_20185_(), target.m_20186_() + 0.15, target.m_20189_(), 18, 0.35, 0.12, 0.35, 0.12);
    }

    private static void dropTrailFish(ServerLevel level, TrackedShot shot) {
        AbstractArrow arrow = shot.arrow;
        Vec3 velocity = arrow.m_20184_();
        // Fish appear 0.55 behind the arrow along its flight direction and 0.12 up; a near-still
        // arrow drops them at its own position.
        Vec3 behind = velocity.m_82556_() > 0.001 ? velocity.m_82541_().m_82490_(0.55) : Vec3.f_82478_;
        Vec3 position = arrow.m_20182_().m_82546_(behind).m_82520_(0.0, 0.12, 0.0);
        Vec3 motion = new Vec3(
                (level.f_46441_.m_188500_() - 0.5) * 0.07,
                -0.06 - level.f_46441_.m_188500_() * 0.06,
                (level.f_46441_.m_188500_() - 0.5) * 0.07
        );
        spawnFish(level, position, motion, shot);
        shot.trailFish++;
        level.m_8767_(ParticleTypes.f_123772_, position.f_82479_, position.f_82480_, position.f_82481_, 5, 0.16, 0.12, 0.16, 0.06);
        level.m_8767_(ParticleTypes.f_123816_, position.f_82479_, position.f_82480_, position.f_82481_, 3, 0.12, 0.08, 0.12, 0.08);
    }

    private static void spawnFish(ServerLevel level, Vec3 position, Vec3 motion, TrackedShot shot) {
        // A global cap of 96 fish: the oldest entries are discarded before each spawn, keeping
        // their entity removal in step with the list.
        while (FISH.size() >= 96) {
            MaelstromFish oldest = FISH.remove(0);
            if (!oldest.entity.m_213877_()) oldest.entity.m_146870_();
        }

        AbstractSchoolingFish fish = (AbstractSchoolingFish) EntityType.f_20556_.m_20615_(level);
        // Entity creation can yield null, in which case nothing is spawned or tracked.
        if (fish == null) return;

        fish.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        fish.m_21530_();
        fish.getPersistentData().m_128379_(FISH_TAG, true);
        fish.m_20256_(motion);
        level.m_7967_(fish);
        // The fish inherits the shot's owner and group, which link it to blasts, the chain
        // reaction and group trimming.
        FISH.add(new MaelstromFish(level, fish, shot.owner, shot.group, level.m_46467_() + FISH_LIFETIME_TICKS));
    }

    /**
     * Only groups that still have fish count toward the limit; a group whose arrows are still
     * flying with no fish left is not seen.
     */
    private static void trimOldestGroup(LivingEntity owner) {
        UUID ownerId = owner.m_20148_();
        List<UUID> groups = FISH.stream()
                .filter(fish -> fish.owner.m_20148_().equals(ownerId))
                .map(fish -> fish.group)
                .distinct()
                .toList();
        if (groups.size() < MAX_ACTIVE_GROUPS_PER_OWNER) return;

        // Distinct groups keep first-appearance order in FISH, so index 0 is the group owning the
        // oldest surviving fish.
        UUID oldest = groups.get(0);
        FISH.removeIf(fish -> {
            if (!fish.owner.m_20148_().equals(ownerId) || !fish.group.equals(oldest)) return false;
            if (!fish.entity.m_213877_()) fish.entity.m_146870_();
            return true;
        });
        SHOTS.removeIf(shot -> shot.owner.m_20148_().equals(ownerId) && shot.group.equals(oldest));
        // Pending launches are matched by group alone, since a group id belongs to exactly one
        // salvo.
        PENDING_DIRECT_LAUNCHES.removeIf(launch -> launch.group.equals(oldest));
        IMPACTED_GROUPS.remove(oldest);
    }

    /**
     * Marking the fish detonated and discarding its entity first makes repeat calls, from the
     * death handler or the ready list, return early.
     */
    private static void detonate(MaelstromFish fish) {
        if (fish.detonated || fish.entity.m_213877_()) return;
        fish.detonated = true;
        Vec3 center = fish.entity.m_20182_();
        fish.entity.m_146870_();

        double radius = 3.0;
        for (LivingEntity target : fish.level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius),
                LivingEntity::m_6084_)) {
            boolean shooter = target == fish.owner;
            if (target.getPersistentData().m_128471_(FISH_TAG)) continue;
            if (!shooter && fish.owner.m_7307_(target)) continue;

            double distance = target.m_20182_().m_82554_(center);
            // Falloff is floored at 0.20; at 1.5 blocks it is 0.5, giving 0.925 damage, 0.57 push
            // and 0.67 lift to a non-shooter.
            double falloff = Math.max(0.20, 1.0 - distance / radius);
            if (!shooter) {
                target.m_6469_(fish.level.m_269111_().m_269036_(fish.owner, fish.owner), (float) (0.35 + 1.15 * falloff));
            }
            Vec3 outward = target.m_20182_().m_82546_(center);
            Vec3 push = outward.m_82556_() > 0.001
                    ? outward.m_82541_().m_82542_(1.0, 0.0, 1.0).m_82541_().m_82490_(shooter
                    ? 0.12 + 0.18 * falloff
                    : 0.34 + 0.46 * falloff)
                    : Vec3.f_82478_;
            double vertical = shooter ? 0.24 + 0.34 * falloff : 0.36 + 0.62 * falloff;
            double launchCeiling = shooter ? 3.2 : 4.0;
            Vec3 current = target.m_20184_();
            // Lift adds to non-negative current vertical speed but is capped at 3.2 for the
            // shooter and 4.0 for others, so stacked blasts cannot exceed it.
            target.m_20334_(current.f_82479_ + push.f_82479_, Math.min(launchCeiling, Math.max(0.0, current.f_82480_) + vertical), current.f_82481_ + push.f_82481_);
            target.f_19864_ = true;
        }

        // Chain reaction: unfused fish of the same group within range detonate shortly after.
        long now = fish.level.m_46467_();
        for (MaelstromFish nearby : FISH) {
            if (nearby.detonated || nearby.fuseAt >= 0L || !nearby.group.equals(fish.group)) continue;
            // The range check compares squared distance with radius² × 4, so fish within 6 blocks
            // are fused, and each fish is fused at most once.
            if (nearby.entity.m_20238_(center) <= radius * radius * 4.0) {
                nearby.fuseAt = now + 2L + fish.level.f_46441_.m_188503_(3);
            }
        }

        fish.level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_, center.f_82481_, 2, 0.16, 0.16, 0.16, 0.02);
        fish.level.m_8767_(ParticleTypes.f_123772_, center.f_82479_, center.f_82480_, center.f_82481_, 18, 0.45, 0.35, 0.45, 0.20);
        fish.level.m_8767_(ParticleTypes.f_123769_, center.f_82479_, center.f_82480_, center.f_82481_, 14, 0.50, 0.30, 0.50, 0.20);
        particleRing(fish.level, ParticleTypes.f_123772_, center.m_82520_(0.0, 0.12, 0.0), 1.0, 14, 0.16);
        fish.level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 0.38F, 1.35F + fish.level.f_46441_.m_188501_() * 0.30F);
        fish.level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_12329_, SoundSource.PLAYERS, 0.70F, 0.75F + fish.level.f_46441_.m_188501_() * 0.45F);
    }

    /**
     * A tagged fish that dies detonates through detonate, which ignores fish already detonated or
     * removed.
     */
    @SubscribeEvent
    public static void explodeKilledFish(LivingDeathEvent event) {
        if (!Config.isEnabled("codaclysm")) return;
        if (!event.getEntity().getPersistentData().m_128471_(FISH_TAG)) return;
        FISH.stream().filter(fish -> fish.entity == event.getEntity()).findFirst().ifPresent(FishpocalypseEvents::detonate);
    }

    @SubscribeEvent
    public static void preventDrops(LivingDropsEvent event) {
        if (!Config.isEnabled("codaclysm")) return;
        // Only tagged fish lose their drops; every other entity is left alone.
        if (event.getEntity().getPersistentData().m_128471_(FISH_TAG)) event.getDrops().clear();
    }

    @SubscribeEvent
    public static void preventExperience(LivingExperienceDropEvent event) {
        if (!Config.isEnabled("codaclysm")) return;
        if (event.getEntity().getPersistentData().m_128471_(FISH_TAG)) event.setDroppedExperience(0);
    }

    @SubscribeEvent
    public static void preventBucketing(PlayerInteractEvent.EntityInteract event) {
        if (!Config.isEnabled("codaclysm")) return;
        // Interacting with a tagged fish while holding Items.f_42447_ is cancelled with a FAIL
        // result.
        if (event.getTarget().getPersistentData().m_128471_(FISH_TAG)
                && event.getItemStack().m_150930_(Items.f_42447_)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    /**
     * Matches by identity, so an arrow that was removed from SHOTS is treated as untracked.
     */
    private static TrackedShot findShot(AbstractArrow arrow) {
        for (TrackedShot shot : SHOTS) {
            if (shot.arrow == arrow) return shot;
        }
        return null;
    }

    /**
     * Spaces the given number of points evenly around a horizontal circle at center's height.
     */
    private static void particleRing(ServerLevel level, ParticleOptions particle, Vec3 center,
                                     double radius, int points, double outwardSpeed) {
        for (int index = 0; index < points; index++) {
            double angle = 6.2831855F * index / points;
            double x = Math.cos(angle);
            double z = Math.sin(angle);
            // Each point passes a count of 0, with (x, 0.025, z) and outwardSpeed in the offset
            // and speed slots.
            level.m_8767_(particle, center.f_82479_ + x * radius, center.f_82480_, center.f_82481_ + z * radius, 0, x, 0.025, z, outwardSpeed);
        }
    }

    /**
     * Clears shots, launches and fish tied to the unloading level and discards those fish
     * entities. Group ids are released only after these removals, so groups still alive in other
     * levels are kept.
     */
    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        SHOTS.removeIf(shot -> shot.arrow.m_9236_() == event.getLevel());
        PENDING_DIRECT_LAUNCHES.removeIf(launch -> launch.level == event.getLevel());
        FISH.removeIf(fish -> {
            if (fish.level != event.getLevel()) return false;
            if (!fish.entity.m_213877_()) fish.entity.m_146870_();
            return true;
        });
        IMPACTED_GROUPS.removeIf(group -> SHOTS.stream().noneMatch(shot -> shot.group.equals(group))
                && FISH.stream().noneMatch(fish -> fish.group.equals(group)));
    }

    /**
     * The four arrows of a salvo share one group, while each counts its own trail fish.
     */
    private static final class TrackedShot {
        private final AbstractArrow arrow;
        private final LivingEntity owner;
        private final UUID group;
        private int trailFish;
        private Vec3 lastPosition;

        private TrackedShot(AbstractArrow arrow, LivingEntity owner, UUID group) {
            this.arrow = arrow;
            this.owner = owner;
            this.group = group;
            this.lastPosition = arrow.m_20182_();
        }
    }

    /**
     * Tracks a spawned fish until it expires or detonates, with fuseAt at -1 until a chain
     * reaction sets it.
     */
    private static final class MaelstromFish {
        private final ServerLevel level;
        private final AbstractSchoolingFish entity;
        private final LivingEntity owner;
        private final UUID group;
        private final long expireAt;
        private long fuseAt = -1L;
        private boolean detonated;

        private MaelstromFish(ServerLevel level, AbstractSchoolingFish entity, LivingEntity owner, UUID group, long expireAt) {
            this.level = level;
            this.entity = entity;
            this.owner = owner;
            this.group = group;
            this.expireAt = expireAt;
        }
    }

    /**
     * Stores a snapshot of the impact point and arrow velocity, used for the push direction when
     * the target is at the impact point.
     */
    private static final class PendingDirectLaunch {
        private final ServerLevel level;
        private final LivingEntity target;
        private final LivingEntity owner;
        private final Vec3 impact;
        private final Vec3 arrowVelocity;
        private final UUID group;
        private final long executeAt;

        private PendingDirectLaunch(ServerLevel level, LivingEntity target, LivingEntity owner, Vec3 impact, Vec3 arrowVelocity, UUID group, long executeAt) {
            this.level = level;
            this.target = target;
            this.owner = owner;
            this.impact = impact;
            this.arrowVelocity = arrowVelocity;
            this.group = group;
            this.executeAt = executeAt;
        }
    }
}
