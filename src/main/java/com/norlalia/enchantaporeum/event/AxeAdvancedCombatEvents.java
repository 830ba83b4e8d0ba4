/*
 * Applies axe enchantment effects through Forge events. captureAttack records an AttackSnapshot
 * for each attacking player, holding the target, time, charge, facing, motion and axe stack. The
 * hurt and damage handlers act only when matchingAttack returns a snapshot for the same target
 * that is at most two ticks old with charge at least 0.9. Timed effects store their expiry game
 * times in the entity's persistent data, and reduceHealing, clearTimedEffects and
 * preventEmbercleaveCooking read and clear those entries. Overhead impacts queue SeismicRipple
 * entries in a shared static list, which tickSeismicRipples animates with block display entities
 * each server tick and levelUnload purges per level.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AxeAdvancedCombatEvents {
    /**
     * Holds one snapshot per attacking player's UUID, and a new swing overwrites the previous one.
     * Entries leave only on logout, so a stale snapshot can stay here, but matchingAttack rejects
     * it once it is more than two ticks old.
     */
    private static final Map<UUID, AttackSnapshot> ATTACKS = new HashMap<>();
    /**
     * Holds ripples from every level in insertion order, both waiting and animating.
     * overheadSeismicImpact trims it from the front to 150 before adding. Entries are removed when
     * they end, when no display can be made, or when their level unloads.
     */
    private static final List<SeismicRipple> SEISMIC_RIPPLES = new ArrayList<>();
    /**
     * A fixed modifier id, so applyTopple can replace its own modifier and clearTimedEffects can
     * remove it by id without touching others.
     */
    private static final UUID TOPPLE_RESISTANCE = UUID.fromString("2d67c09c-31e5-42f8-aa2e-3de8562ed824");

    /**
     * Persistent-data keys. The three expiry keys hold absolute game times as longs, and
     * GRIEVOUS_REDUCTION holds a float fraction.
     */
    private static final String TOPPLE_EXPIRES = "enchantaporeum:topple_expires";
    private static final String GRIEVOUS_EXPIRES = "enchantaporeum:grievous_wound_expires";
    private static final String GRIEVOUS_REDUCTION = "enchantaporeum:grievous_wound_reduction";
    private static final String EMBERCLEAVE_FIRE_UNTIL = "enchantaporeum:embercleave_fire_until";

    private static final DustParticleOptions EMBER_DUST =
            new DustParticleOptions(new Vector3f(0.95F, 0.18F, 0.015F), 1.05F);
    private static final DustParticleOptions WOUND_DUST =
            new DustParticleOptions(new Vector3f(0.42F, 0.015F, 0.015F), 0.9F);

    private AxeAdvancedCombatEvents() {
    }

    /**
     * HIGHEST priority runs this before other listeners of the same event, so the snapshot is
     * stored before the swing is processed further.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void captureAttack(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(event.getTarget() instanceof LivingEntity target)
                || player.m_9236_().f_46443_) {
            return;
        }

        ItemStack axe = player.m_21205_();
        if (!isAxe(axe)) {
            return;
        }

        // The charge thresholds differ: Wedge at attack time needs 0.75, while the hurt and damage
        // handlers need 0.9.
        float charge = player.m_36403_(0.5F);
        Vec3 targetLook = target.m_20154_().m_82542_(1.0, 0.0, 1.0);
        Vec3 toAttacker = player.m_20182_().m_82546_(target.m_20182_()).m_82542_(1.0, 0.0, 1.0);
        // behindDot keeps its default of 1.0 when either vector's m_82556_ value is at most
        // 1.0e-5. Because 1.0 never meets Backsplitter's -0.45 limit, an ambiguous facing never
        // earns the bonus. A value of -1.0 counts as fully qualifying.
        double behindDot = 1.0;
        if (targetLook.m_82556_() > 1.0e-5 && toAttacker.m_82556_() > 1.0e-5) {
            behindDot = targetLook.m_82541_().m_82526_(toAttacker.m_82541_());
        }

        // Values are recorded at swing time so the later hurt and damage handlers judge the attack
        // as it was made, not from the player's state at that later moment.
        AttackSnapshot snapshot = new AttackSnapshot(
                target.m_20148_(),
                player.m_9236_().m_46467_(),
                charge,
                behindDot,
                player.m_20184_().f_82480_,
                player.f_19789_,
                axe.m_41777_()
        );
        ATTACKS.put(player.m_20148_(), snapshot);

        // This path covers a target that is blocking with a shield-like item, using the stronger
        // blocking push. afterAxeDamage tests the opposite condition, so for a given blocking
        // state only one of the two Wedge paths can fire.
        int wedge = effectiveWedgeLevel(axe);
        if (wedge > 0 && charge >= 0.75F && target.m_6117_() && isBlockingItem(target.m_21211_())) {
            applyWedge(player, target, Mth.m_14045_(wedge, 1, 3), charge, true);
        }
    }

    /**
     * Bonuses are applied in a fixed order. Backsplitter and Overhead multiply, so they compound,
     * and Embercleave's flat bonus is added after both. Example: amount 10, Backsplitter rank 2
     * (+25%), Overhead rank 1 with fall 4 (+18%): 10 becomes 12.5, then 14.75.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void modifyAxeDamage(LivingHurtEvent event) {
        // Both source accessors must return the player itself, and zero or negative damage is
        // ignored.
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)
                || !(event.getSource().m_7639_() instanceof ServerPlayer player)
                || event.getSource().m_7640_() != player
                || event.getAmount() <= 0.0F) {
            return;
        }

        AttackSnapshot attack = matchingAttack(player, event.getEntity());
        if (attack == null || attack.charge() < 0.9F) {
            return;
        }

        ItemStack axe = attack.axe();
        LivingEntity target = event.getEntity();
        float amount = event.getAmount();

        int backsplitter = axe.getEnchantmentLevel(ModEnchantments.BACKSPLITTER.get());
        if (backsplitter > 0 && attack.behindDot() <= -0.45) {
            int rank = Mth.m_14045_(backsplitter, 1, 3);
            // The bonus is 15%, 25% or 35% for ranks 1, 2 and 3.
            float bonus = 0.15F + (rank - 1) * 0.10F;
            amount *= 1.0F + bonus;
            level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.7,
                    target.m_20189_(), 5 + rank * 2, 0.22, 0.26, 0.22, 0.08);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_12313_,
                    SoundSource.PLAYERS, 0.55F, 0.72F + rank * 0.07F);
        }

        int overhead = axe.getEnchantmentLevel(ModEnchantments.OVERHEAD.get());
        // Uses the fall distance and vertical speed from the snapshot, not the current values. The
        // bonus is the smaller of the rank cap and 0.08 per rank plus up to 0.18 from the fall.
        // Example: rank 3 with fall 10 gives min(0.50, 0.24 + 0.18) = 0.42. Rank 1 with fall 10
        // hits its 0.20 cap.
        if (overhead > 0 && attack.fallDistance() >= 1.25F && attack.verticalSpeed() < -0.08) {
            int rank = Mth.m_14045_(overhead, 1, 3);
            float cap = 0.20F + (rank - 1) * 0.15F;
            float scaled = 0.08F * rank + Math.min(0.18F, attack.fallDistance() * 0.025F);
            float bonus = Math.min(cap, scaled);
            amount *= 1.0F + bonus;
            overheadSeismicImpact(level, target, rank, attack.fallDistance());
        }

        int embercleave = axe.getEnchantmentLevel(ModEnchantments.EMBERCLEAVE.get());
        // Targets for which m_5825_ is true get no Embercleave effect at all. The same test
        // excludes bystanders in emberBurst.
        if (embercleave > 0 && !target.m_5825_()) {
            int rank = Mth.m_14045_(embercleave, 1, 3);
            // The burning state is read before igniting, so a hit on a target that is not burning
            // only sets it alight. A hit on a target already burning, from any source, gets the
            // flat 1 + rank bonus and the area burst. burnSeconds comes to 4, 6 or 8.
            boolean alreadyBurning = target.m_6060_();
            int burnSeconds = 2 + rank * 2;

            if (!alreadyBurning) {
                igniteWithEmbercleave(level, target, burnSeconds);
            }

            if (alreadyBurning) {
                amount += 1.0F + rank;
                emberBurst(level, player, target, rank);
            } else {
                level.m_8767_(EMBER_DUST, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55,
                        target.m_20189_(), 7 + rank * 2, 0.25, 0.34, 0.25, 0.035);
                level.m_5594_(null, target.m_20183_(), SoundEvents.f_11874_,
                        SoundSource.PLAYERS, 0.45F, 1.0F + rank * 0.08F);
            }
        }

        event.setAmount(amount);
    }

    // A target that dies while still burning from Embercleave is extinguished first,
    // so the fire does not cook its drops.
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void preventEmbercleaveCooking(LivingDeathEvent event) {
        LivingEntity target = event.getEntity();
        if (!(target.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        CompoundTag data = target.getPersistentData();
        if (!data.m_128441_(EMBERCLEAVE_FIRE_UNTIL)) {
            return;
        }

        // The key is removed before the time check, so each death reads it only once. Because the
        // stored time includes igniteWithEmbercleave's 5-tick margin, a death just after the
        // fire's nominal end is still covered.
        long until = data.m_128454_(EMBERCLEAVE_FIRE_UNTIL);
        data.m_128473_(EMBERCLEAVE_FIRE_UNTIL);

        if (level.m_46467_() <= until) {
            target.m_20095_();
        }
    }

    /**
     * LOWEST priority lets other listeners adjust the final amount first, and a zero result skips
     * every effect. The on-damage effects run in order: Rend, Topple, Grievous Wound, then Wedge.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void afterAxeDamage(LivingDamageEvent event) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)
                || !(event.getSource().m_7639_() instanceof ServerPlayer player)
                || event.getSource().m_7640_() != player
                || event.getAmount() <= 0.0F) {
            return;
        }

        AttackSnapshot attack = matchingAttack(player, event.getEntity());
        if (attack == null || attack.charge() < 0.9F) {
            return;
        }

        ItemStack axe = attack.axe();
        LivingEntity target = event.getEntity();

        int rend = axe.getEnchantmentLevel(ModEnchantments.REND.get());
        if (rend > 0) {
            applyRend(level, target, Mth.m_14045_(rend, 1, 3));
        }

        int topple = effectiveToppleLevel(axe);
        // Topple applies only to targets that isHeavyTarget accepts.
        if (topple > 0 && isHeavyTarget(target)) {
            applyTopple(level, target, Mth.m_14045_(topple, 1, 3));
        }

        int grievous = axe.getEnchantmentLevel(ModEnchantments.GRIEVOUS_WOUND.get());
        if (grievous > 0) {
            applyGrievousWound(level, target, Mth.m_14045_(grievous, 1, 3));
        }

        int wedge = effectiveWedgeLevel(axe);
        // This is the Wedge push for a target that is not blocking with a blocking item. It uses
        // the snapshot's charge, which is already at least 0.9 here.
        if (wedge > 0 && (!target.m_6117_() || !isBlockingItem(target.m_21211_()))) {
            applyWedge(player, target, Mth.m_14045_(wedge, 1, 3), attack.charge(), false);
        }
    }

    /**
     * Scales every server-side heal on a wounded entity. Example: a stored reduction of 0.35 turns
     * a heal of 4 into 2.6. The bound of 0.90 means at least a tenth of any heal gets through.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void reduceHealing(LivingHealEvent event) {
        LivingEntity target = event.getEntity();
        if (target.m_9236_().f_46443_ || event.getAmount() <= 0.0F) {
            return;
        }

        CompoundTag data = target.getPersistentData();
        long now = target.m_9236_().m_46467_();
        // An absent or expired wound clears both keys and leaves the heal unchanged.
        if (!data.m_128441_(GRIEVOUS_EXPIRES) || now >= data.m_128454_(GRIEVOUS_EXPIRES)) {
            data.m_128473_(GRIEVOUS_EXPIRES);
            data.m_128473_(GRIEVOUS_REDUCTION);
            return;
        }

        float reduction = Mth.m_14036_(data.m_128457_(GRIEVOUS_REDUCTION), 0.0F, 0.90F);
        event.setAmount(event.getAmount() * (1.0F - reduction));

        if (target.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(WOUND_DUST, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.58,
                    target.m_20189_(), 5, 0.24, 0.30, 0.24, 0.025);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_12609_,
                    SoundSource.PLAYERS, 0.18F, 1.65F);
        }
    }

    /**
     * Runs on every server-side living tick. It removes the Topple modifier and the wound keys
     * once their stored expiry time is reached. Embercleave's key is left for the death handler.
     */
    @SubscribeEvent
    public static void clearTimedEffects(LivingEvent.LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.m_9236_().f_46443_) {
            return;
        }

        long now = living.m_9236_().m_46467_();
        CompoundTag data = living.getPersistentData();

        if (data.m_128441_(TOPPLE_EXPIRES) && now >= data.m_128454_(TOPPLE_EXPIRES)) {
            AttributeInstance resistance = living.m_21051_(Attributes.f_22278_);
            if (resistance != null) {
                resistance.m_22120_(TOPPLE_RESISTANCE);
            }
            data.m_128473_(TOPPLE_EXPIRES);
        }

        if (data.m_128441_(GRIEVOUS_EXPIRES) && now >= data.m_128454_(GRIEVOUS_EXPIRES)) {
            data.m_128473_(GRIEVOUS_EXPIRES);
            data.m_128473_(GRIEVOUS_REDUCTION);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops the departing player's snapshot so the map does not keep it.
        ATTACKS.remove(event.getEntity().m_20148_());
    }

    /**
     * Removes only the ripples belonging to the level being unloaded, calling m_146870_ on any
     * display still present, so the tick handler never touches that level afterwards.
     */
    @SubscribeEvent
    public static void levelUnload(LevelEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        Iterator<SeismicRipple> iterator = SEISMIC_RIPPLES.iterator();
        while (iterator.hasNext()) {
            SeismicRipple ripple = iterator.next();
            if (ripple.level != level) {
                continue;
            }
            if (ripple.visual != null && !ripple.visual.m_213877_()) {
                ripple.visual.m_146870_();
            }
            iterator.remove();
        }
    }

    /**
     * A public entry point that runs a fixed rank 2, fall 5.5 impact with no sounds. Here force is
     * 0.9167, maxRadius is 1.25 + 0.9 + 1.1 = 3.25, and there are 3 rings.
     */
    public static void finalStickSeismicImpact(ServerLevel level, LivingEntity target) {
        overheadSeismicImpact(level, target, 2, 5.5F, false);
    }

    private static void overheadSeismicImpact(ServerLevel level, LivingEntity target, int rank,
            float fallDistance) {
        overheadSeismicImpact(level, target, rank, fallDistance, true);
    }

    /**
     * Places rings of ripple blocks around the surface under the target, plus burst particles.
     * Force scales with fall distance over 6 within 0.25 to 1.35. Example: rank 1 with fall 3
     * gives force 0.5, maxRadius 2.3, two rings at radius 1.15 and 2.3, with 14 and 18 samples.
     */
    private static void overheadSeismicImpact(ServerLevel level, LivingEntity target, int rank,
            float fallDistance, boolean playSounds) {
        BlockPos center = findSurface(level, target.m_20183_());
        float force = Mth.m_14036_(fallDistance / 6.0F, 0.25F, 1.35F);
        double maxRadius = 1.25 + rank * 0.45 + force * 1.20;
        int rings = 1 + rank;
        long now = level.m_46467_();

        // The list is trimmed before this impact's entries are added, dropping the oldest first
        // and removing their displays. After the additions the list can be above 150 until the
        // next impact.
        while (SEISMIC_RIPPLES.size() > 150) {
            SeismicRipple old = SEISMIC_RIPPLES.remove(0);
            if (old.visual != null && !old.visual.m_213877_()) {
                old.visual.m_146870_();
            }
        }

        for (int ring = 1; ring <= rings; ring++) {
            double radius = maxRadius * ring / rings;
            int samples = 8 + ring * 4 + rank * 2;
            for (int sample = 0; sample < samples; sample++) {
                double angle = Math.PI * 2.0 * sample / samples;
                // Each sample point is offset from the center block's middle, one block up, then
                // passed to findSurface to settle on the local ground height.
                BlockPos approximate = BlockPos.m_274561_(
                        center.m_123341_() + 0.5 + Math.cos(angle) * radius,
                        center.m_123342_() + 1.0,
                        center.m_123343_() + 0.5 + Math.sin(angle) * radius
                );
                BlockPos surface = findSurface(level, approximate);
                BlockState state = level.m_8055_(surface);
                // Samples that fail the same solidity test findSurface uses are skipped. This
                // happens when findSurface fell back without finding ground.
                if (state.m_60795_() || state.m_60812_(level, surface).m_83281_()) {
                    continue;
                }

                // Each ring starts two ticks after the previous one, so the wave moves outward.
                // Every ripple lasts 10 + 2×rank ticks, and its peak lift grows with force and
                // rank.
                long start = now + ring * 2L;
                long end = start + 10L + rank * 2L;
                double lift = 0.18 + force * 0.22 + rank * 0.025;
                SEISMIC_RIPPLES.add(new SeismicRipple(level, surface.m_7949_(), state, start, end, lift));
            }
        }

        BlockState centerState = level.m_8055_(center);
        if (!centerState.m_60795_()) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, centerState),
                    target.m_20185_(), center.m_123342_() + 1.05, target.m_20189_(), 12 + rank * 6,
                    0.42, 0.12, 0.42, 0.09 + force * 0.025);
        }
        level.m_8767_(ParticleTypes.f_123796_, target.m_20185_(), center.m_123342_() + 1.05,
                target.m_20189_(), 8 + rank * 4, 0.38, 0.08, 0.38, 0.06);
        level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(),
                target.m_20186_() + target.m_20206_() * 0.45, target.m_20189_(), 4 + rank * 2,
                0.24, 0.28, 0.24, 0.08);

        // Sounds are optional so finalStickSeismicImpact can make the visual without the audio.
        if (playSounds) {
            level.m_5594_(null, center, SoundEvents.f_11668_,
                    SoundSource.PLAYERS, 0.34F + force * 0.10F, 0.72F + rank * 0.05F);
            level.m_5594_(null, center, SoundEvents.f_11913_,
                    SoundSource.PLAYERS, 0.18F + force * 0.12F, 0.72F);
        }
    }

    /**
     * Acts only at the END phase. Each ripple is timed against its own level's game time, so
     * ripples in different levels advance independently.
     */
    @SubscribeEvent
    public static void tickSeismicRipples(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Iterator<SeismicRipple> iterator = SEISMIC_RIPPLES.iterator();
        while (iterator.hasNext()) {
            SeismicRipple ripple = iterator.next();
            long now = ripple.level.m_46467_();
            if (now < ripple.start) {
                continue;
            }

            if (now >= ripple.end) {
                if (ripple.visual != null && !ripple.visual.m_213877_()) {
                    ripple.visual.m_146870_();
                }
                iterator.remove();
                continue;
            }

            // The display is created at the first tick at or after the start, not when the ripple
            // is queued. If creation fails, the ripple is dropped.
            if (ripple.visual == null) {
                ripple.visual = createSeismicBlock(ripple);
                if (ripple.visual == null) {
                    iterator.remove();
                    continue;
                }
            }

            // progress runs from 0 to 1 over the ripple's life, and sin(progress·π) makes the
            // block rise and fall back. Example: start 100 and end 114 at tick 107 gives progress
            // 0.5 and the full lift. Math.max(1, …) keeps the divisor positive.
            double progress = (double) (now - ripple.start)
                    / (double) Math.max(1L, ripple.end - ripple.start);
            double lift = Math.sin(progress * Math.PI) * ripple.lift;
            ripple.visual.m_6034_(
                    ripple.pos.m_123341_(),
                    ripple.pos.m_123342_() + 0.035 + lift,
                    ripple.pos.m_123343_()
            );
            ripple.visual.f_19812_ = true;

            // Dust is emitted once per ripple, the first tick that progress reaches 0.38.
            if (!ripple.dusted && progress >= 0.38) {
                ripple.dusted = true;
                ripple.level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ripple.state),
                        ripple.pos.m_123341_() + 0.5, ripple.pos.m_123342_() + 1.0 + lift,
                        ripple.pos.m_123343_() + 0.5, 3, 0.24, 0.10, 0.24, 0.035);
            }
        }
    }

    /**
     * Builds a block display from NBT with the ripple's block state, the light level of the
     * position above it, and no shadow. It sets the display just above the block, marks it with
     * TemporaryVisualEntityManager for five ticks past the ripple's end, and adds it to the level.
     * It returns null when m_20615_ gives null.
     */
    private static Display.BlockDisplay createSeismicBlock(SeismicRipple ripple) {
        Display.BlockDisplay display = EntityType.f_268573_.m_20615_(ripple.level);
        if (display == null) {
            return null;
        }

        CompoundTag tag = new CompoundTag();
        tag.m_128365_("block_state", NbtUtils.m_129202_(ripple.state));
        CompoundTag brightness = new CompoundTag();
        BlockPos lightPos = ripple.pos.m_7494_();
        brightness.m_128405_("block", ripple.level.m_45517_(LightLayer.BLOCK, lightPos));
        brightness.m_128405_("sky", ripple.level.m_45517_(LightLayer.SKY, lightPos));
        tag.m_128365_("brightness", brightness);
        tag.m_128350_("shadow_radius", 0.0F);
        tag.m_128350_("shadow_strength", 0.0F);
        display.m_20258_(tag);
        display.m_6034_(ripple.pos.m_123341_(), ripple.pos.m_123342_() + 0.035, ripple.pos.m_123343_());
        display.m_20331_(true);
        display.m_20242_(true);
        TemporaryVisualEntityManager.mark(display, ripple.end + 5L);
        ripple.level.m_7967_(display);
        return display;
    }

    /**
     * Scans from two blocks above down to five below and returns the first position whose state
     * passes both solidity tests. If none is found, it returns approximate.m_7495_(), which
     * callers must not assume is solid.
     */
    private static BlockPos findSurface(ServerLevel level, BlockPos approximate) {
        for (int dy = 2; dy >= -5; dy--) {
            BlockPos pos = approximate.m_7918_(0, dy, 0);
            BlockState state = level.m_8055_(pos);
            if (!state.m_60795_() && !state.m_60812_(level, pos).m_83281_()) {
                return pos;
            }
        }
        return approximate.m_7495_();
    }

    /**
     * Each armor slot whose stack passes both checks loses max(rank, m_14167_(m_41776_ × 0.0025 ×
     * rank)) durability, capped at 12. Example: rank 3 on a piece whose m_41776_ is 400 gives 3.0,
     * so 3. Particles and sound play only if at least one piece was hit.
     */
    private static void applyRend(ServerLevel level, LivingEntity target, int rank) {
        int piecesDamaged = 0;
        for (EquipmentSlot slot : new EquipmentSlot[]{
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack armor = target.m_6844_(slot);
            if (armor.m_41619_() || !armor.m_41763_()) {
                continue;
            }

            int durability = Math.max(rank, Mth.m_14167_(armor.m_41776_() * (0.0025F * rank)));
            durability = Math.min(12, durability);
            // The callback receives the current slot, so a piece that breaks is reported for its
            // own slot.
            armor.m_41622_(durability, target, living -> living.m_21166_(slot));
            piecesDamaged++;
        }

        if (piecesDamaged <= 0) {
            return;
        }

        level.m_8767_(ParticleTypes.f_175830_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.58,
                target.m_20189_(), 4 + rank * 3, 0.28, 0.34, 0.28, 0.08);
        level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(),
                target.m_20186_() + target.m_20206_() * 0.58, target.m_20189_(), 3 + rank * 2,
                0.25, 0.30, 0.25, 0.06);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12018_,
                SoundSource.PLAYERS, 0.38F, 1.25F + rank * 0.08F);
    }

    /**
     * The old modifier is removed before the new one is added under the same id, so repeated hits
     * refresh the effect instead of stacking. The reduction is 0.20, 0.35 or 0.50, and the effect
     * lasts 25, 35 or 45 ticks, with amplifier 1 only at rank 3. The stored expiry equals that
     * duration, so clearTimedEffects removes the modifier when the effect ends.
     */
    private static void applyTopple(ServerLevel level, LivingEntity target, int rank) {
        AttributeInstance resistance = target.m_21051_(Attributes.f_22278_);
        if (resistance != null) {
            resistance.m_22120_(TOPPLE_RESISTANCE);
            double reduction = 0.20 + (rank - 1) * 0.15;
            resistance.m_22118_(new AttributeModifier(
                    TOPPLE_RESISTANCE,
                    "Enchantaporeum Topple",
                    -reduction,
                    AttributeModifier.Operation.ADDITION
            ));
        }

        int duration = 25 + (rank - 1) * 10;
        int amplifier = rank >= 3 ? 1 : 0;
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, duration,
                amplifier, false, true, true));
        target.getPersistentData().m_128356_(TOPPLE_EXPIRES, level.m_46467_() + duration);

        level.m_8767_(ParticleTypes.f_123759_, target.m_20185_(), target.m_20186_() + 0.2,
                target.m_20189_(), 6 + rank * 3, 0.34, 0.10, 0.34, 0.045);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12058_,
                SoundSource.PLAYERS, 0.42F, 0.72F + rank * 0.07F);
    }

    /**
     * Sets a healing reduction of 20%, 35% or 50% for 80, 100 or 120 ticks. An unexpired wound
     * keeps the larger reduction, but the expiry is always reset to now plus this hit's duration.
     * Example: a rank 3 wound refreshed by a rank 1 hit keeps 0.50 for 80 ticks.
     */
    private static void applyGrievousWound(ServerLevel level, LivingEntity target, int rank) {
        float reduction = switch (rank) {
            case 1 -> 0.20F;
            case 2 -> 0.35F;
            default -> 0.50F;
        };
        long duration = 80L + (rank - 1) * 20L;
        CompoundTag data = target.getPersistentData();
        long now = level.m_46467_();
        if (data.m_128441_(GRIEVOUS_EXPIRES) && data.m_128454_(GRIEVOUS_EXPIRES) > now) {
            reduction = Math.max(reduction, data.m_128457_(GRIEVOUS_REDUCTION));
        }

        data.m_128350_(GRIEVOUS_REDUCTION, reduction);
        data.m_128356_(GRIEVOUS_EXPIRES, now + duration);

        level.m_8767_(WOUND_DUST, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.62,
                target.m_20189_(), 7 + rank * 3, 0.25, 0.34, 0.25, 0.035);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12316_,
                SoundSource.PLAYERS, 0.38F, 0.62F + rank * 0.05F);
    }

    /**
     * Base strength is 0.34, 0.56 or 0.78 by rank, times the charge kept within 0.75 to 1, and
     * 1.85 times that when blocking. Example: rank 3, charge 1, blocking gives 1.443. The offset
     * from target to player is passed to m_147240_. If the two share nearly the same horizontal
     * position, the player's negated look direction is used instead.
     */
    private static void applyWedge(ServerPlayer player, LivingEntity target, int rank, float charge,
            boolean blocking) {
        double strength = (0.34 + (rank - 1) * 0.22) * Mth.m_14036_(charge, 0.75F, 1.0F);
        if (blocking) {
            strength *= 1.85;
        }

        double ratioX = player.m_20185_() - target.m_20185_();
        double ratioZ = player.m_20189_() - target.m_20189_();
        if (ratioX * ratioX + ratioZ * ratioZ < 1.0e-5) {
            Vec3 look = player.m_20154_();
            ratioX = -look.f_82479_;
            ratioZ = -look.f_82481_;
        }

        target.m_147240_(strength, ratioX, ratioZ);
        target.f_19864_ = true;

        if (target.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(blocking ? ParticleTypes.f_175830_ : ParticleTypes.f_123796_,
                    target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.45, target.m_20189_(),
                    5 + rank * 2, 0.24, 0.22, 0.24, 0.055);
            level.m_5594_(null, target.m_20183_(), blocking ? SoundEvents.f_12346_
                            : SoundEvents.f_12314_,
                    SoundSource.PLAYERS, 0.48F, 0.80F + rank * 0.08F);
        }
    }

    /**
     * Sets fire to up to 1 + rank living entities around the primary target. The box grows by 2.0,
     * 2.35 or 2.7 horizontally and 0.9 vertically. Entities that are already burning still count
     * toward the limit but are not relit, and ones failing m_142582_ or marked by m_5825_ are
     * skipped without counting. Bystanders burn for rank seconds.
     */
    private static void emberBurst(ServerLevel level, ServerPlayer player, LivingEntity primary, int rank) {
        double radius = 1.65 + rank * 0.35;
        AABB area = primary.m_20191_().m_82377_(radius, 0.9, radius);
        List<LivingEntity> nearby = level.m_6443_(LivingEntity.class, area,
                living -> living != primary
                        && living != player
                        && living.m_6084_()
                        && !living.m_5833_()
                        && !player.m_7307_(living)
                        && !living.m_7307_(player));

        int fireSeconds = rank;
        int maximumTargets = 1 + rank;
        int ignited = 0;
        for (LivingEntity living : nearby) {
            if (ignited >= maximumTargets) {
                break;
            }
            if (!player.m_142582_(living) || living.m_5825_()) {
                continue;
            }

            if (!living.m_6060_()) {
                igniteWithEmbercleave(level, living, fireSeconds);
            }
            ignited++;
        }

        level.m_8767_(ParticleTypes.f_123744_, primary.m_20185_(), primary.m_20186_() + primary.m_20206_() * 0.50,
                primary.m_20189_(), 10 + rank * 5, 0.38 + rank * 0.06, 0.34, 0.38 + rank * 0.06, 0.065);
        level.m_8767_(EMBER_DUST, primary.m_20185_(), primary.m_20186_() + primary.m_20206_() * 0.50,
                primary.m_20189_(), 8 + rank * 4, 0.34, 0.32, 0.34, 0.05);
        level.m_5594_(null, primary.m_20183_(), SoundEvents.f_11874_,
                SoundSource.PLAYERS, 0.68F, 0.72F + rank * 0.08F);
    }

    /**
     * Sets fire for at least one second and records until = now + seconds×20 + 5 ticks. Example: 4
     * seconds at tick 1000 stores 1085, which preventEmbercleaveCooking compares against the time
     * of death.
     */
    private static void igniteWithEmbercleave(ServerLevel level, LivingEntity target, int seconds) {
        int duration = Math.max(1, seconds);
        target.m_20254_(duration);
        target.getPersistentData().m_128356_(EMBERCLEAVE_FIRE_UNTIL,
                level.m_46467_() + duration * 20L + 5L);
    }

    /**
     * Any one test is enough: m_21233_ of at least 30, the attribute value at or above 0.20, or
     * width² × height of at least 2.0. Example: width 1.4 and height 1.4 gives a volume of 2.744,
     * which counts as heavy.
     */
    private static boolean isHeavyTarget(LivingEntity target) {
        AttributeInstance resistance = target.m_21051_(Attributes.f_22278_);
        double kb = resistance == null ? 0.0 : resistance.m_22135_();
        double volume = target.m_20205_() * target.m_20205_() * target.m_20206_();
        return target.m_21233_() >= 30.0F || kb >= 0.20 || volume >= 2.0;
    }

    /**
     * Accepts the snapshot only if it names this target and was taken 0 to 2 ticks earlier in the
     * player's level time. Otherwise it returns null, so unrelated or delayed damage is ignored.
     */
    private static AttackSnapshot matchingAttack(ServerPlayer player, LivingEntity target) {
        AttackSnapshot snapshot = ATTACKS.get(player.m_20148_());
        if (snapshot == null || !snapshot.target().equals(target.m_20148_())) {
            return null;
        }
        long age = player.m_9236_().m_46467_() - snapshot.time();
        return age >= 0 && age <= 2 ? snapshot : null;
    }

    /**
     * Mooseborn raises Topple to at least 3 and never lowers a higher level. effectiveWedgeLevel
     * follows the same rule.
     */
    private static int effectiveToppleLevel(ItemStack axe) {
        int level = axe.getEnchantmentLevel(ModEnchantments.TOPPLE.get());
        if (axe.getEnchantmentLevel(ModEnchantments.MOOSEBORN.get()) > 0) {
            level = Math.max(level, 3);
        }
        return level;
    }

    private static int effectiveWedgeLevel(ItemStack axe) {
        int level = axe.getEnchantmentLevel(ModEnchantments.WEDGE.get());
        if (axe.getEnchantmentLevel(ModEnchantments.MOOSEBORN.get()) > 0) {
            level = Math.max(level, 3);
        }
        return level;
    }

    private static boolean isAxe(ItemStack stack) {
        return !stack.m_41619_() && WeaponCompatibility.isAxeWeapon(stack);
    }

    /**
     * Counts an item as blocking if it can perform the shield-block action or its use animation is
     * BLOCK.
     */
    private static boolean isBlockingItem(ItemStack stack) {
        return !stack.m_41619_()
                && (stack.canPerformAction(ToolActions.SHIELD_BLOCK)
                || stack.m_41780_() == UseAnim.BLOCK);
    }

    private record AttackSnapshot(UUID target, long time, float charge, double behindDot,
                                  double verticalSpeed, float fallDistance, ItemStack axe) {
    }

    /**
     * The fields from level through lift are fixed when the ripple is queued. Only visual and
     * dusted change afterwards, and only in tickSeismicRipples.
     */
    private static final class SeismicRipple {
        private final ServerLevel level;
        private final BlockPos pos;
        private final BlockState state;
        private final long start;
        private final long end;
        private final double lift;
        private Display.BlockDisplay visual;
        private boolean dusted;

        private SeismicRipple(ServerLevel level, BlockPos pos, BlockState state, long start,
                              long end, double lift) {
            this.level = level;
            this.pos = pos;
            this.state = state;
            this.start = start;
            this.end = end;
            this.lift = lift;
        }
    }
}
