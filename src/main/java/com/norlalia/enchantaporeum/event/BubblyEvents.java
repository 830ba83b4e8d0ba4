/*
 * Gives thrown tridents a floating flight for a limited time, and on hitting a living entity it
 * wraps that entity in a block display bubble and lifts it until a pop time. State is kept in two
 * places: the trident's persistent data holds the rank, origin height, remaining buoyancy ticks
 * and triggered and released flags, and two static lists are scanned each server tick.
 * rememberTrident registers a joining trident, and captureTarget marks the trident as triggered
 * and starts a lift. tickEffects advances or ends entries in both lists at tick end, and
 * unloadLevel drops the entries of an unloading level. Every handler except unloadLevel is gated
 * by the "bubbly" config flag.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentEnablement;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.ProjectileSourceData;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BubblyEvents {
    /**
     * These keys live in the entity's persistent data, so the rank and flags persist when the
     * trident rejoins a level, and rememberTrident relies on this.
     */
    private static final String LEVEL_TAG = "enchantaporeum:bubbly_level";
    private static final String TRIGGERED_TAG = "enchantaporeum:bubbly_triggered";
    private static final String BUOYANCY_TICKS_TAG = "enchantaporeum:bubbly_buoyancy_ticks";
    private static final String RELEASED_TAG = "enchantaporeum:bubbly_released";
    private static final String ORIGIN_Y_TAG = "enchantaporeum:bubbly_origin_y";
    /**
     * Hold live entity references in insertion order. Entries leave when the entity is dead or
     * removed, when a lift pops, or when their level unloads.
     */
    private static final List<BubblyTrident> TRIDENTS = new ArrayList<>();
    private static final List<LiftedTarget> LIFTED_TARGETS = new ArrayList<>();

    private BubblyEvents() {
    }

    @SubscribeEvent
    public static void rememberTrident(EntityJoinLevelEvent event) {
        if (!Config.isEnabled("bubbly")) return;
        // Only server-side tridents with a living owner are tracked.
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof ThrownTrident trident)
                || !(trident.m_19749_() instanceof LivingEntity owner)) return;

        CompoundTag data = trident.getPersistentData();
        int level = EnchantmentEnablement.rank(data, LEVEL_TAG, "bubbly");
        // When the rank helper gives 0 for the stored tag, the rank is read from the source weapon
        // instead. The result is then stored under LEVEL_TAG for later joins.
        if (level == 0) {
            ItemStack weapon = ProjectileSourceData.weapon(
                    trident, owner, ProjectileSourceData.Family.TRIDENT);
            level = EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.BUBBLY.get(), weapon);
        }
        if (level == 0) return;
        data.m_128405_(LEVEL_TAG, level);
        // Origin height is recorded only once, so the rise limit in tickEffects is always measured
        // from the first join.
        if (!data.m_128441_(ORIGIN_Y_TAG)) {
            data.m_128347_(ORIGIN_Y_TAG, trident.m_20186_());
        }

        // A trident that has already hit something or already used up its buoyancy rejoins with
        // gravity and is not tracked again.
        if (data.m_128471_(TRIGGERED_TAG) || data.m_128471_(RELEASED_TAG)) {
            trident.m_20242_(false);
            return;
        }
        // The rank is clamped to 1..3, giving 30, 45 or 60 ticks. A trident older than 5 ticks
        // gets 1, so it floats for one more tick end and is released on the next.
        if (!data.m_128441_(BUOYANCY_TICKS_TAG)) {
            // Tridents re-joining after their first ticks only keep a token buoyancy
            int duration = trident.f_19797_ > 5
                    ? 1
                    : switch (Mth.m_14045_(level, 1, 3)) {
                        case 1 -> 30;
                        case 2 -> 45;
                        default -> 60;
                    };
            data.m_128405_(BUOYANCY_TICKS_TAG, duration);
        }
        trident.m_20242_(true);
        // Removing any earlier entry for the same entity keeps one entry per trident. The saved
        // value is the magnitude of the velocity at join, and it is reused to hold the speed.
        TRIDENTS.removeIf(active -> active.trident() == trident);
        TRIDENTS.add(new BubblyTrident(trident, trident.m_20184_().m_82553_()));
    }

    @SubscribeEvent
    public static void captureTarget(ProjectileImpactEvent event) {
        if (!Config.isEnabled("bubbly")) return;
        if (!(event.getProjectile() instanceof ThrownTrident trident)
                || !(trident.m_9236_() instanceof ServerLevel level)) return;

        // The rank is clamped to 0..3, and 0 means the trident is not enchanted.
        int enchantmentLevel = Mth.m_14045_(EnchantmentEnablement.rank(
                trident.getPersistentData(), LEVEL_TAG, "bubbly"), 0, 3);
        // The triggered flag makes this run once per trident, on its first impact of any kind.
        // Buoyancy ends before the target checks below, so hitting a block just makes the trident
        // fall.
        if (enchantmentLevel == 0 || trident.getPersistentData().m_128471_(TRIGGERED_TAG)) return;
        trident.getPersistentData().m_128379_(TRIGGERED_TAG, true);
        trident.getPersistentData().m_128473_(BUOYANCY_TICKS_TAG);
        trident.m_20242_(false);

        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)
                || !(hit.m_82443_() instanceof LivingEntity target)) return;
        // The shared cooldown helper may refuse activation. It receives 80 and a label that names
        // the rank.
        if (!(trident.m_19749_() instanceof LivingEntity owner)
                || !TridentEffectCooldowns.tryActivate(trident, owner, level, 80,
                "Bubbly " + enchantmentLevel)) return;

        // Any existing lift on the same entity is replaced and its bubble discarded, so a target
        // never has two entries.
        LIFTED_TARGETS.removeIf(active -> {
            if (active.target() != target) return false;
            discardBubble(active);
            return true;
        });
        // Caps concurrent lifts by discarding the oldest first, so after the add there are at most
        // 16.
        while (LIFTED_TARGETS.size() >= 16) {
            LiftedTarget oldest = LIFTED_TARGETS.remove(0);
            discardBubble(oldest);
        }
        // A lift lasts 30 plus 10 ticks per rank: at rank 3 it pops 60 ticks from now. The bubble
        // is marked with five ticks beyond the pop.
        long endTime = level.m_46467_() + 30L + enchantmentLevel * 10L;
        Display.BlockDisplay bubble = createBubble(level, target, enchantmentLevel);
        if (bubble != null) TemporaryVisualEntityManager.mark(bubble, endTime + 5L);
        LIFTED_TARGETS.add(new LiftedTarget(level, target, enchantmentLevel, endTime, bubble));
        // Fall distance is cleared at capture and again on every lift tick.
        target.f_19789_ = 0.0F;
        level.m_8767_(ParticleTypes.f_123772_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5D,
                target.m_20189_(), 32, target.m_20205_() * 0.55D, target.m_20206_() * 0.45D,
                target.m_20205_() * 0.55D, 0.12D);
        // Pitch rises by 0.1 per rank, from 0.9 at rank 1 to 1.1 at rank 3.
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_11775_,
                SoundSource.PLAYERS, 0.9F, 0.8F + enchantmentLevel * 0.1F);
    }

    @SubscribeEvent
    public static void tickEffects(TickEvent.ServerTickEvent event) {
        if (!Config.isEnabled("bubbly")) return;
        // Runs once per server tick, in the end phase only.
        if (event.phase != TickEvent.Phase.END) return;

        Iterator<BubblyTrident> tridentIterator = TRIDENTS.iterator();
        while (tridentIterator.hasNext()) {
            BubblyTrident active = tridentIterator.next();
            ThrownTrident trident = active.trident();
            // Dead or removed tridents are dropped without touching their data.
            if (!trident.m_6084_() || trident.m_213877_()) {
                tridentIterator.remove();
                continue;
            }
            // A trident that has hit something since joining stops being tracked and regains
            // gravity.
            if (trident.getPersistentData().m_128471_(TRIGGERED_TAG)) {
                trident.m_20242_(false);
                tridentIterator.remove();
                continue;
            }
            int buoyancyTicks = trident.getPersistentData().m_128451_(BUOYANCY_TICKS_TAG);
            int bubblyLevel = Mth.m_14045_(EnchantmentEnablement.rank(
                    trident.getPersistentData(), LEVEL_TAG, "bubbly"), 1, 3);
            // The rise cap is 24 plus 8 per rank: at rank 2 buoyancy ends 40 blocks above the
            // origin height.
            double maximumRise = 24.0D + bubblyLevel * 8.0D;
            boolean roseTooHigh = trident.m_20186_()
                    - trident.getPersistentData().m_128459_(ORIGIN_Y_TAG) >= maximumRise;
            // Either limit ends buoyancy for good by setting the released flag.
            if (buoyancyTicks <= 0 || roseTooHigh) {
                releaseBuoyancy(trident);
                tridentIterator.remove();
                continue;
            }

            trident.getPersistentData().m_128405_(BUOYANCY_TICKS_TAG, buoyancyTicks - 1);
            // Unless this check on the trident returns true, the direction is kept and the speed
            // is reset to the saved launch speed, with a floor of 0.1. A velocity whose measure is
            // 0.01 or less is not rescaled.
            if (!trident.m_36797_()) {
                // Keep the trident flying straight at its launch speed
                Vec3 velocity = trident.m_20184_();
                if (velocity.m_82556_() > 0.01D) {
                    trident.m_20256_(velocity.m_82541_().m_82490_(Math.max(0.1D, active.speed())));
                }
                trident.m_20242_(true);
            }
            // Particles spawn on every other tick of the trident's own age.
            if (trident.m_9236_() instanceof ServerLevel level && trident.f_19797_ % 2 == 0) {
                level.m_8767_(ParticleTypes.f_123795_, trident.m_20185_(), trident.m_20186_(),
                        trident.m_20189_(), 3, 0.08D, 0.08D, 0.08D, 0.02D);
            }
        }

        Iterator<LiftedTarget> targetIterator = LIFTED_TARGETS.iterator();
        while (targetIterator.hasNext()) {
            LiftedTarget active = targetIterator.next();
            LivingEntity target = active.target();
            long time = active.level().m_46467_();
            if (!target.m_6084_()) {
                discardBubble(active);
                targetIterator.remove();
                continue;
            }
            // At pop time the target keeps 35% of its horizontal motion and gets a small fixed
            // downward speed, then its entry is removed.
            if (time >= active.popAt()) {
                discardBubble(active);
                target.m_20334_(target.m_20184_().f_82479_ * 0.35D, -0.08D,
                        target.m_20184_().f_82481_ * 0.35D);
                target.f_19864_ = true;
                active.level().m_8767_(ParticleTypes.f_123772_, target.m_20185_(),
                        target.m_20188_(), target.m_20189_(), 45,
                        target.m_20205_() * 0.7D, target.m_20206_() * 0.55D,
                        target.m_20205_() * 0.7D, 0.2D);
                active.level().m_8767_(ParticleTypes.f_123769_, target.m_20185_(),
                        target.m_20188_(), target.m_20189_(), 22,
                        0.5D, 0.4D, 0.5D, 0.16D);
                active.level().m_5594_(null, target.m_20183_(), SoundEvents.f_11773_,
                        SoundSource.PLAYERS, 1.1F, 0.65F);
                targetIterator.remove();
                continue;
            }
            Vec3 movement = target.m_20184_();
            // Each lift tick keeps 45% of horizontal motion and sets an upward speed of 0.095 plus
            // 0.035 per rank: 0.2 at rank 3.
            target.m_20334_(movement.f_82479_ * 0.45D, 0.095D + active.enchantmentLevel() * 0.035D,
                    movement.f_82481_ * 0.45D);
            target.f_19789_ = 0.0F;
            target.f_19864_ = true;
            // The bubble follows the target's vertical midpoint. Its first rotation advances 13
            // per game tick, modulo 360, and its second swings within plus or minus 12.
            if (active.bubble() != null && !active.bubble().m_213877_()) {
                active.bubble().m_6034_(target.m_20185_(),
                        target.m_20186_() + target.m_20206_() * 0.5D, target.m_20189_());
                active.bubble().m_146922_((time * 13L) % 360L);
                active.bubble().m_146926_((float) (Math.sin(time * 0.18D) * 12.0D));
                active.bubble().f_19812_ = true;
            }
            if (target.f_19797_ % 2 == 0) {
                // Particles circle the target at a radius of 0.65 times its width plus 0.25,
                // stepping 0.42 radians per tick of the target's age.
                double angle = target.f_19797_ * 0.42D;
                double radius = target.m_20205_() * 0.65D + 0.25D;
                active.level().m_8767_(ParticleTypes.f_123795_,
                        target.m_20185_() + Math.cos(angle) * radius,
                        target.m_20186_() + target.m_20206_() * 0.5D,
                        target.m_20189_() + Math.sin(angle) * radius, 4, 0.08D, 0.35D, 0.08D, 0.025D);
            }
        }
    }

    @SubscribeEvent
    public static void unloadLevel(LevelEvent.Unload event) {
        // Compared by identity with the unloading level. Lifts in that level also discard their
        // bubble entities.
        TRIDENTS.removeIf(active -> active.trident().m_9236_() == event.getLevel());
        LIFTED_TARGETS.removeIf(active -> {
            if (active.level() != event.getLevel()) return false;
            discardBubble(active);
            return true;
        });
    }

    private static Display.BlockDisplay createBubble(
            ServerLevel level, LivingEntity target, int enchantmentLevel) {
        Display.BlockDisplay display = EntityType.f_268573_.m_20615_(level);
        if (display == null) return null;
        // The size is the larger of a rank-based minimum and the target's own size. Rank 1 on a
        // 0.6-wide entity gives a width of max(2.37, 1.85), which is 2.37.
        float width = (float) Math.max(2.15D + enchantmentLevel * 0.22D,
                target.m_20205_() + 1.25D);
        float height = (float) Math.max(2.15D + enchantmentLevel * 0.18D,
                target.m_20206_() + 0.85D);
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("block_state", NbtUtils.m_129202_(Blocks.f_50203_.m_49966_()));
        CompoundTag transformation = new CompoundTag();
        // A translation of minus half the scale centres the scaled block on the display's
        // position. Both rotations are identity quaternions.
        transformation.m_128365_("translation", floats(-width * 0.5F, -height * 0.5F, -width * 0.5F));
        transformation.m_128365_("scale", floats(width, height, width));
        transformation.m_128365_("left_rotation", floats(0.0F, 0.0F, 0.0F, 1.0F));
        transformation.m_128365_("right_rotation", floats(0.0F, 0.0F, 0.0F, 1.0F));
        tag.m_128365_("transformation", transformation);
        CompoundTag brightness = new CompoundTag();
        // Brightness is fixed and shadows are off, so the bubble looks the same whatever the
        // surrounding light.
        brightness.m_128405_("block", 10);
        brightness.m_128405_("sky", 15);
        tag.m_128365_("brightness", brightness);
        tag.m_128350_("shadow_radius", 0.0F);
        tag.m_128350_("shadow_strength", 0.0F);
        // The tag is loaded before the position is set and before the display is added to the
        // level.
        display.m_20258_(tag);
        display.m_6034_(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5D, target.m_20189_());
        display.m_20331_(true);
        // Gravity is off so the display stays where tickEffects places it.
        display.m_20242_(true);
        level.m_7967_(display);
        return display;
    }

    /**
     * Builds an NBT float list in argument order.
     */
    private static ListTag floats(float... values) {
        ListTag list = new ListTag();
        for (float value : values) list.add(FloatTag.m_128566_(value));
        return list;
    }

    private static void discardBubble(LiftedTarget active) {
        // Null and already-removed bubbles are skipped, so it can be called repeatedly.
        if (active.bubble() != null && !active.bubble().m_213877_()) {
            active.bubble().m_146870_();
        }
    }

    private static void releaseBuoyancy(ThrownTrident trident) {
        CompoundTag data = trident.getPersistentData();
        data.m_128473_(BUOYANCY_TICKS_TAG);
        data.m_128379_(RELEASED_TAG, true);
        trident.m_20242_(false);
        Vec3 velocity = trident.m_20184_();
        // Keeps 94% of horizontal speed and forces a downward speed of at least 0.18: an upward
        // 0.3 becomes -0.18, while a falling -0.5 stays -0.5.
        trident.m_20334_(velocity.f_82479_ * 0.94D, Math.min(-0.18D, velocity.f_82480_),
                velocity.f_82481_ * 0.94D);
        trident.f_19812_ = true;
        if (trident.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123772_, trident.m_20185_(), trident.m_20186_(),
                    trident.m_20189_(), 12, 0.16D, 0.16D, 0.16D, 0.08D);
            level.m_5594_(null, trident.m_20183_(), SoundEvents.f_11773_,
                    SoundSource.PLAYERS, 0.55F, 1.35F);
        }
    }

    /**
     * speed is the velocity magnitude taken at join and restored on each buoyant tick.
     */
    private record BubblyTrident(ThrownTrident trident, double speed) {}

    /**
     * popAt is an absolute game time in the stored level.
     */
    private record LiftedTarget(
            ServerLevel level, LivingEntity target, int enchantmentLevel, long popAt,
            Display.BlockDisplay bubble) {}
}
