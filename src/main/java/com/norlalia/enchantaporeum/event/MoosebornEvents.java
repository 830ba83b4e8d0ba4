/*
 * Runs the Mooseborn enchantment's server-side combat loop from Forge event callbacks that share
 * state through string-keyed entries in each player's persistent CompoundTag. The per-tick handler
 * keeps the resistance modifier, builds the sprint charge and advances the rage phase machine. The
 * damage handlers count rage hits and, for the armed target, add 30 percent damage and a ram
 * knockback. armCharge writes the target UUID and time that empowerCharge and ramImpact match
 * against, so the attack event has to come before those damage events. Death and logout strip
 * modifiers and keys.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.network.ModNetwork;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.UUID;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Mooseborn combat loop.
 *
 * <ul>
 *   <li><b>Charge Drive</b> – sprint long enough and the next qualifying hit becomes a knockback ram.</li>
 *   <li><b>Rage Drive</b> – land or take ten hits to enter berserk, then exhaustion.</li>
 *   <li><b>Woodland Mass</b> – passive knockback resistance while the weapon is held.</li>
 * </ul>
 *
 * State is kept in persistent player data and cleared on death and logout.
 */
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MoosebornEvents {

    /**
     * Charge keys: SPRINT_TICKS counts qualifying sprint ticks up to PRIME_TICKS, CHARGE_READY_AT
     * is the world time a cooldown ends, and CHARGE_TARGET with CHARGE_TIME record the armed swing
     * for matchesCharge.
     */
    private static final String SPRINT_TICKS = "enchantaporeum:mooseborn_sprint_ticks";
    private static final String SPRINT_GRACE = "enchantaporeum:mooseborn_sprint_grace";
    private static final String CHARGE_READY = "enchantaporeum:mooseborn_charge_ready";
    private static final String CHARGE_READY_AT = "enchantaporeum:mooseborn_charge_ready_at";
    private static final String CHARGE_TARGET = "enchantaporeum:mooseborn_charge_target";
    private static final String CHARGE_TIME = "enchantaporeum:mooseborn_charge_time";

    /**
     * Rage keys: RAGE_PHASE holds one of the phase codes below, and RAGE_PHASE_END is the absolute
     * world time the current timed phase expires. The two LAST_*_TICK entries let at most one
     * given hit and one taken hit count per world tick.
     */
    private static final String RAGE_HITS = "enchantaporeum:mooseborn_rage_hits";
    private static final String RAGE_PHASE = "enchantaporeum:mooseborn_rage_phase";
    private static final String RAGE_PHASE_END = "enchantaporeum:mooseborn_rage_phase_end";
    private static final String LAST_GIVEN_TICK = "enchantaporeum:mooseborn_last_given_tick";
    private static final String LAST_TAKEN_TICK = "enchantaporeum:mooseborn_last_taken_tick";

    /**
     * Timings in ticks: 30 unbroken sprint ticks prime a charge, and arming one moves
     * CHARGE_READY_AT 100 ticks ahead, during which tickCharge holds the sprint count at zero.
     */
    private static final int PRIME_TICKS = 30;
    private static final int SPRINT_GRACE_TICKS = 4;
    private static final int CHARGE_COOLDOWN = 100;

    private static final int RAGE_GOAL = 10;
    /**
     * Phase codes stored under RAGE_PHASE; sendHud maps 0, 1 and 2 to the HUD codes 4, 5 and 6.
     */
    private static final int BUILDING = 0;
    private static final int BERSERK = 1;
    private static final int EXHAUSTED = 2;
    /**
     * Berserk lasts 160 ticks, then endBerserk starts a 120-tick exhaustion; both are stored as
     * end times in RAGE_PHASE_END, not as countdowns.
     */
    private static final int BERSERK_TICKS = 160;
    private static final int EXHAUSTION_TICKS = 120;

    /**
     * Fixed modifier UUIDs let the code find and remove exactly its own modifiers on any attribute
     * instance, across ticks and after phase changes.
     */
    private static final UUID RESISTANCE_MOD = UUID.fromString("f40cbad8-b4d6-4d45-9ce7-7aa2dfb34601");
    private static final UUID RAGE_DAMAGE_MOD = UUID.fromString("56d67d30-3600-4f91-9174-0a60154c4336");
    private static final UUID RAGE_ATTACK_SPEED_MOD = UUID.fromString("369f1f4c-b222-440f-8b89-f175ea20259e");
    private static final UUID RAGE_MOVE_MOD = UUID.fromString("541ac96b-7daa-42d3-bf8e-af8ff95f10f2");
    /**
     * Particle presets: RAGE_DUST is a dark red dust for Berserk, FOREST_DUST a smaller green
     * dust, and LEAF_FLAKE a block particle, all shared by the idle, charge, rage and ram effects.
     */
    private static final DustParticleOptions RAGE_DUST = new DustParticleOptions(new Vector3f(0.72F, 0.025F, 0.015F), 1.15F);
    private static final DustParticleOptions FOREST_DUST = new DustParticleOptions(new Vector3f(0.16F, 0.62F, 0.12F), 0.72F);
    private static final BlockParticleOption LEAF_FLAKE = new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50050_.m_49966_());

    private MoosebornEvents() {}

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Returns early while Config.isEnabled reports the feature off; the second check limits
        // work to the END phase of a ServerPlayer in a ServerLevel, so only the server copy writes
        // the tag.
        if (!Config.isEnabled("mooseborn")) { return; }
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)
                || !(player.m_9236_() instanceof ServerLevel level)) { return; }

        ItemStack axe = player.m_21205_();
        CompoundTag data = player.getPersistentData();
        // Without the enchantment on the held stack, resistance and any charge in progress are
        // dropped at once.
        if (!hasMooseborn(axe)) {
            removeResistance(player);
            clearChargeState(data);
            int phase = data.m_128451_(RAGE_PHASE);
            if (phase == BERSERK || phase == EXHAUSTED) {
                // An active Berserk or Exhaustion phase keeps running after the weapon is swapped away.
                long now = level.m_46467_();
                tickRage(player, level, data, now);
                // HUD packets go out on even player ticks only, both here and on the main path.
                if ((player.f_19797_ & 1) == 0) { sendHud(player, data, now); }
            } else {
                // In BUILDING, swapping away forfeits the hits gathered so far, and a zeroed HUD
                // packet is repeated every 20 ticks while the weapon stays away.
                removeRageModifiers(player);
                clearRageState(data);
                if (player.f_19797_ % 20 == 0) { ModNetwork.sendRage(player, 0, 0, 0, 0); }
            }
            return;
        }

        addResistance(player);
        long now = level.m_46467_();
        // Order matters: tickRage can move Berserk into Exhaustion before sendHud reads the phase
        // on this tick, and tickCharge updates the sprint count and ready flag that the charge bar
        // is derived from.
        tickMoosebornIdleVfx(player, level, data, now);
        tickRage(player, level, data, now);
        tickCharge(player, level, data, now);
        if ((player.f_19797_ & 1) == 0) { sendHud(player, data, now); }
    }

    private static void tickMoosebornIdleVfx(ServerPlayer player, ServerLevel level, CompoundTag data, long now) {
        // Idle effects play on every 12th world tick only.
        if (now % 12L != 0L) { return; }
        level.m_8767_(LEAF_FLAKE, player.m_20185_(), player.m_20186_() + 0.55, player.m_20189_(),
                1, 0.34, 0.42, 0.34, 0.018);
        // The green dust is added only every 24 ticks, and only when no charge is ready and rage
        // is building, so it stays out of the way of the charge and rage effects.
        if (data.m_128471_(CHARGE_READY) || data.m_128451_(RAGE_PHASE) != BUILDING || now % 24L != 0L) { return; }
        level.m_8767_(FOREST_DUST, player.m_20185_(), player.m_20186_() + 0.72, player.m_20189_(),
                1, 0.24, 0.30, 0.24, 0.008);
    }

    /**
     * Three branches in order: during cooldown the count and ready flag are forced off; once
     * ready, only the waiting particles play; otherwise the count grows on each qualifying tick
     * and resets to zero on any tick that fails the check, so priming needs 30 unbroken ticks.
     */
    private static void tickCharge(ServerPlayer player, ServerLevel level, CompoundTag data, long now) {
        long readyAt = data.m_128454_(CHARGE_READY_AT);
        // Example: arming at world time 1000 stores 1100, so ticks 1000 to 1099 take this branch
        // and no charge can build.
        if (now < readyAt) {
            data.m_128405_(SPRINT_TICKS, 0);
            data.m_128379_(CHARGE_READY, false);
            return;
        }
        if (data.m_128471_(CHARGE_READY)) {
            if (player.f_19797_ % 5 == 0) {
                level.m_8767_(LEAF_FLAKE, player.m_20185_(), player.m_20186_() + 0.45, player.m_20189_(),
                        2, 0.30, 0.24, 0.30, 0.025);
                level.m_8767_(FOREST_DUST, player.m_20185_(), player.m_20186_() + 0.55, player.m_20189_(),
                        2, 0.24, 0.28, 0.24, 0.015);
            }
            if (player.f_19797_ % 10 == 0) {
                level.m_8767_(ParticleTypes.f_123759_, player.m_20185_(), player.m_20186_() + 0.16, player.m_20189_(),
                        2, 0.24, 0.04, 0.24, 0.018);
            }
            return;
        }
        boolean sprinting = player.m_20142_() && !player.m_6047_() && player.m_20096_();
        // A failed check clears the count at once, so a single missed tick restarts priming from
        // zero.
        if (!sprinting) {
            data.m_128405_(SPRINT_TICKS, 0);
            data.m_128405_(SPRINT_GRACE, 0);
            return;
        }

        data.m_128405_(SPRINT_GRACE, SPRINT_GRACE_TICKS);
        // Capped at PRIME_TICKS, so the count stays within 1 to 30 and progress below never
        // exceeds 1.0.
        int ticks = Math.min(PRIME_TICKS, data.m_128451_(SPRINT_TICKS) + 1);
        data.m_128405_(SPRINT_TICKS, ticks);
        // The charge visibly builds underfoot so the player can judge when the next swing becomes a ram.
        if (ticks % 3 == 0) {
            // progress runs from 0.1 at tick 3 to 1.0 at tick 30. From tick 18 (0.6) a second leaf
            // spawns, and spread and speed grow: at tick 30 the horizontal spread is 0.42 and the
            // speed 0.045.
            double progress = ticks / (double) PRIME_TICKS;
            int leaves = 1 + (progress >= 0.60 ? 1 : 0);
            level.m_8767_(LEAF_FLAKE, player.m_20185_(), player.m_20186_() + 0.28, player.m_20189_(),
                    leaves, 0.24 + progress * 0.18, 0.10, 0.24 + progress * 0.18, 0.025 + progress * 0.020);
            level.m_8767_(FOREST_DUST, player.m_20185_(), player.m_20186_() + 0.20, player.m_20189_(),
                    1, 0.18, 0.05, 0.18, 0.012);
        }
        if (ticks % 6 == 0) {
            level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.08, player.m_20189_(),
                    1, 0.16, 0.02, 0.16, 0.018);
        }
        // True on the tick the count reaches 30; the next tick takes the ready branch above, so
        // this burst and sound play once per priming.
        if (ticks >= PRIME_TICKS) {
            data.m_128379_(CHARGE_READY, true);
            level.m_8767_(ParticleTypes.f_123792_, player.m_20185_(), player.m_20186_() + 1.55, player.m_20189_(),
                    4, 0.30, 0.18, 0.30, 0.02);
            level.m_8767_(LEAF_FLAKE, player.m_20185_(), player.m_20186_() + 0.85, player.m_20189_(),
                    12, 0.55, 0.65, 0.55, 0.08);
            level.m_8767_(FOREST_DUST, player.m_20185_(), player.m_20186_() + 0.82, player.m_20189_(),
                    10, 0.46, 0.55, 0.46, 0.05);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_144169_, SoundSource.PLAYERS, 0.65F, 0.82F);
        }
    }

    /** Turns an expired Berserk into Exhaustion, and an expired Exhaustion back into building. */
    private static void tickRage(ServerPlayer player, ServerLevel level, CompoundTag data, long now) {
        // Expiry is checked before the Berserk particles, so the last tick hands straight over to
        // endBerserk. Hits landed in Berserk are not counted, because addRageHit requires
        // BUILDING.
        int phase = data.m_128451_(RAGE_PHASE);
        if (phase == BERSERK) {
            if (now >= data.m_128454_(RAGE_PHASE_END)) { endBerserk(player, level); return; }
            if (player.f_19797_ % 10 == 0) {
                level.m_8767_(RAGE_DUST, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                        5, 0.35, 0.55, 0.35, 0.025);
                level.m_8767_(ParticleTypes.f_123792_, player.m_20185_(), player.m_20186_() + 1.2,
                        player.m_20189_(), 1, 0.25, 0.30, 0.25, 0.01);
            }
            return;
        }
        // Example: endBerserk at 5000 stores 5120, and the tick at 5120 lands here, returning to
        // BUILDING with zero hits and no end time.
        if (phase == EXHAUSTED && now >= data.m_128454_(RAGE_PHASE_END)) {
            data.m_128405_(RAGE_PHASE, BUILDING);
            data.m_128405_(RAGE_HITS, 0);
            data.m_128473_(RAGE_PHASE_END);
        }
    }

    /** Runs at LOWEST priority so only damage that still lands after other handlers is counted. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void rageFromHitGiven(LivingDamageEvent event) {
        if (!Config.isEnabled("mooseborn")) { return; }
        // Both entities reported by the damage source must be this same player, the damage must be
        // positive, and the held stack must carry the enchantment.
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)
                || !(event.getSource().m_7639_() instanceof ServerPlayer player)
                || event.getSource().m_7640_() != player
                || event.getAmount() <= 0.0F || !hasMooseborn(player.m_21205_())) { return; }

        CompoundTag data = player.getPersistentData();
        long now = level.m_46467_();
        // Several damage events in one world tick add only one given hit.
        if (data.m_128454_(LAST_GIVEN_TICK) == now) { return; }
        data.m_128356_(LAST_GIVEN_TICK, now);
        addRageHit(player, level, data);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void rageFromHitTaken(LivingDamageEvent event) {
        if (!Config.isEnabled("mooseborn")) { return; }
        // A taken hit counts only while the weapon is held, the damage is positive and the source
        // names at least one entity; sources with neither entity set are ignored.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(player.m_9236_() instanceof ServerLevel level)
                || event.getAmount() <= 0.0F
                || (event.getSource().m_7639_() == null && event.getSource().m_7640_() == null)
                || !hasMooseborn(player.m_21205_())) { return; }

        CompoundTag data = player.getPersistentData();
        long now = level.m_46467_();
        // Given and taken hits use separate tick keys, so one tick can add two hits, one of each
        // kind.
        if (data.m_128454_(LAST_TAKEN_TICK) == now) { return; }
        data.m_128356_(LAST_TAKEN_TICK, now);
        addRageHit(player, level, data);
    }

    private static void addRageHit(ServerPlayer player, ServerLevel level, CompoundTag data) {
        // Hits outside BUILDING are dropped, so Berserk and Exhaustion cannot bank progress toward
        // the next rage.
        if (data.m_128451_(RAGE_PHASE) != BUILDING) { return; }
        // Clamped to RAGE_GOAL. The tenth hit calls beginBerserk, which sends its own HUD update,
        // so only the earlier hits send one here.
        int hits = Math.min(RAGE_GOAL, data.m_128451_(RAGE_HITS) + 1);
        data.m_128405_(RAGE_HITS, hits);
        if (hits >= RAGE_GOAL) { beginBerserk(player, level); }
        else { sendHud(player, data, level.m_46467_()); }
    }

    /** A ready charge is armed only by a nearly fully charged swing at a living entity. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void armCharge(AttackEntityEvent event) {
        if (!Config.isEnabled("mooseborn")) { return; }
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(event.getTarget() instanceof LivingEntity target)
                || !(player.m_9236_() instanceof ServerLevel level)) { return; }
        ItemStack axe = player.m_21205_();
        if (!hasMooseborn(axe) || player.m_36403_(0.5F) < 0.9F) { return; }
        CompoundTag data = player.getPersistentData();
        // Both the ready flag and the cooldown time must allow the charge before anything is
        // spent.
        if (!data.m_128471_(CHARGE_READY) || level.m_46467_() < data.m_128454_(CHARGE_READY_AT)) { return; }
        // The target and time recorded here are what empowerCharge and ramImpact match against.
        // The flag and sprint count are spent and the 100-tick cooldown starts at once, and a
        // handler running later does not undo these writes.
        data.m_128362_(CHARGE_TARGET, target.m_20148_());
        data.m_128356_(CHARGE_TIME, level.m_46467_());
        data.m_128379_(CHARGE_READY, false);
        data.m_128405_(SPRINT_TICKS, 0);
        data.m_128356_(CHARGE_READY_AT, level.m_46467_() + CHARGE_COOLDOWN);
        sendHud(player, data, level.m_46467_());
    }

    /**
     * At HIGH priority the multiplier applies before normal-priority hurt handlers read the
     * amount; for example, 8.0 damage becomes 10.4.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void empowerCharge(LivingHurtEvent event) {
        if (!Config.isEnabled("mooseborn")) { return; }
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)
                || event.getSource().m_7640_() != player
                || !matchesCharge(player, event.getEntity())) { return; }
        event.setAmount(event.getAmount() * 1.30F);
    }

    /**
     * Consumes the charge: the target and time keys are removed before the knockback, so one armed
     * swing rams at most once, and only if damage arrives within the window checked by
     * matchesCharge.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void ramImpact(LivingDamageEvent event) {
        if (!Config.isEnabled("mooseborn")) { return; }
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)
                || !(event.getSource().m_7639_() instanceof ServerPlayer player)
                || event.getSource().m_7640_() != player
                || event.getAmount() <= 0.0F
                || !matchesCharge(player, event.getEntity())) { return; }
        LivingEntity target = event.getEntity();
        CompoundTag data = player.getPersistentData();
        data.m_128473_(CHARGE_TARGET);
        data.m_128473_(CHARGE_TIME);
        // The ratios are player minus target; with the player at x=10 and the target at x=12,
        // ratioX is -2.
        double ratioX = player.m_20185_() - target.m_20185_();
        double ratioZ = player.m_20189_() - target.m_20189_();
        target.m_147240_(1.15, ratioX, ratioZ);
        target.m_5997_(0.0, 0.22, 0.0);
        target.f_19864_ = true;
        level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55,
                target.m_20189_(), 18, 0.42, 0.34, 0.42, 0.13);
        level.m_8767_(ParticleTypes.f_123759_, target.m_20185_(), target.m_20186_() + 0.18, target.m_20189_(),
                14, 0.52, 0.08, 0.52, 0.09);
        level.m_8767_(LEAF_FLAKE, target.m_20185_(), target.m_20186_() + 0.55, target.m_20189_(),
                16, 0.62, 0.45, 0.62, 0.10);
        level.m_8767_(FOREST_DUST, target.m_20185_(), target.m_20186_() + 0.48, target.m_20189_(),
                10, 0.48, 0.36, 0.48, 0.06);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_144170_, SoundSource.PLAYERS, 1.0F, 0.72F);
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        // Runs only while the feature is enabled. Unlike logout it also sends a zeroed HUD packet
        // to the player.
        if (!Config.isEnabled("mooseborn")) { return; }
        if (event.getEntity() instanceof ServerPlayer player) {
            removeResistance(player);
            removeRageModifiers(player);
            clearChargeState(player.getPersistentData());
            clearRageState(player.getPersistentData());
            ModNetwork.sendRage(player, 0, 0, 0, 0);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logout skips the Config check, so modifiers and keys are removed even when the feature
        // is off.
        if (event.getEntity() instanceof ServerPlayer player) {
            removeResistance(player);
            removeRageModifiers(player);
            clearChargeState(player.getPersistentData());
            clearRageState(player.getPersistentData());
        }
    }

    /**
     * Sets the phase, pins hits at the goal so the HUD bar reads full, and stamps the end 160
     * ticks ahead. addModifier replaces rather than stacks, so the bonuses apply once: rage damage
     * and movement use MULTIPLY_TOTAL 0.25 and 0.15, and rage attack speed adds 0.60.
     */
    private static void beginBerserk(ServerPlayer player, ServerLevel level) {
        CompoundTag data = player.getPersistentData();
        data.m_128405_(RAGE_PHASE, BERSERK);
        data.m_128405_(RAGE_HITS, RAGE_GOAL);
        data.m_128356_(RAGE_PHASE_END, level.m_46467_() + BERSERK_TICKS);
        addModifier(player.m_21051_(Attributes.f_22281_), RAGE_DAMAGE_MOD,
                "Enchantaporeum Mooseborn rage damage", 0.25, AttributeModifier.Operation.MULTIPLY_TOTAL);
        addModifier(player.m_21051_(Attributes.f_22283_), RAGE_ATTACK_SPEED_MOD,
                "Enchantaporeum Mooseborn rage attack speed", 0.60, AttributeModifier.Operation.ADDITION);
        addModifier(player.m_21051_(Attributes.f_22279_), RAGE_MOVE_MOD,
                "Enchantaporeum Mooseborn rage movement", 0.15, AttributeModifier.Operation.MULTIPLY_TOTAL);
        level.m_8767_(RAGE_DUST, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                28, 0.48, 0.70, 0.48, 0.09);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12577_, SoundSource.PLAYERS, 0.9F, 0.72F);
        sendHud(player, data, level.m_46467_());
    }

    /**
     * Drops the rage modifiers before starting Exhaustion. The three effects last
     * EXHAUSTION_TICKS, matching the new RAGE_PHASE_END; the first has amplifier 1 and the others
     * 0.
     */
    private static void endBerserk(ServerPlayer player, ServerLevel level) {
        removeRageModifiers(player);
        CompoundTag data = player.getPersistentData();
        data.m_128405_(RAGE_PHASE, EXHAUSTED);
        data.m_128405_(RAGE_HITS, 0);
        data.m_128356_(RAGE_PHASE_END, level.m_46467_() + EXHAUSTION_TICKS);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, EXHAUSTION_TICKS, 1, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, EXHAUSTION_TICKS, 0, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19599_, EXHAUSTION_TICKS, 0, false, true));
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12579_, SoundSource.PLAYERS, 0.6F, 0.72F);
        sendHud(player, data, level.m_46467_());
    }

    /**
     * Packs four ints for the client: charge segments 0 to 12, rage hits 0 to 10, phase code 4, 5
     * or 6, and the ticks left in a timed phase.
     */
    private static void sendHud(ServerPlayer player, CompoundTag data, long now) {
        int chargeFilled;
        // Example: ready and off cooldown gives 12; during cooldown 0; otherwise 15 sprint ticks
        // give ceil(15 × 12 / 30) = 6.
        if (data.m_128471_(CHARGE_READY) && now >= data.m_128454_(CHARGE_READY_AT)) { chargeFilled = 12; }
        else if (now < data.m_128454_(CHARGE_READY_AT)) { chargeFilled = 0; }
        else { chargeFilled = Mth.m_14045_((int) Math.ceil(data.m_128451_(SPRINT_TICKS) * 12.0 / PRIME_TICKS), 0, 12); }
        int phase = data.m_128451_(RAGE_PHASE);
        int uiPhase = phase == BERSERK ? 5 : phase == EXHAUSTED ? 6 : 4;
        // Floored at 0, so an end time that tickRage has not yet processed never sends a negative
        // count.
        int remaining = phase == BUILDING ? 0 : (int) Math.max(0L, data.m_128454_(RAGE_PHASE_END) - now);
        int rageHits = Mth.m_14045_(data.m_128451_(RAGE_HITS), 0, RAGE_GOAL);
        ModNetwork.sendRage(player, chargeFilled, rageHits, uiPhase, remaining);
    }

    private static boolean matchesCharge(ServerPlayer player, LivingEntity target) {
        CompoundTag data = player.getPersistentData();
        // Both the stored UUID and a charge age of 0 to 2 world ticks must match; for example,
        // arming at 500 matches damage at 502 but not at 503.
        if (!data.m_128403_(CHARGE_TARGET) || !data.m_128342_(CHARGE_TARGET).equals(target.m_20148_())) { return false; }
        long age = player.m_9236_().m_46467_() - data.m_128454_(CHARGE_TIME);
        return age >= 0L && age <= 2L;
    }

    private static boolean hasMooseborn(ItemStack stack) {
        // Empty stacks are rejected before the enchantment level lookup.
        return !stack.m_41619_()
                && stack.getEnchantmentLevel(ModEnchantments.MOOSEBORN.get()) > 0;
    }

    private static void addResistance(ServerPlayer player) {
        AttributeInstance resistance = player.m_21051_(Attributes.f_22278_);
        // Adds the flat 0.15 only when no modifier with RESISTANCE_MOD is present, so calling this
        // every tick never stacks it.
        if (resistance == null || resistance.m_22111_(RESISTANCE_MOD) != null) { return; }
        resistance.m_22118_(new AttributeModifier(RESISTANCE_MOD, "Enchantaporeum Mooseborn mass", 0.15, AttributeModifier.Operation.ADDITION));
    }

    private static void removeResistance(ServerPlayer player) {
        AttributeInstance resistance = player.m_21051_(Attributes.f_22278_);
        if (resistance != null) { resistance.m_22120_(RESISTANCE_MOD); }
    }

    private static void addModifier(AttributeInstance attribute, UUID id, String name,
                                    double amount, AttributeModifier.Operation operation) {
        // Removing by UUID before adding keeps a single copy of each modifier when this is called
        // again for the same id.
        if (attribute == null) { return; }
        attribute.m_22120_(id);
        attribute.m_22118_(new AttributeModifier(id, name, amount, operation));
    }

    /**
     * Each attribute is null-checked separately, so a missing instance does not stop the other
     * removals.
     */
    private static void removeRageModifiers(ServerPlayer player) {
        AttributeInstance damage = player.m_21051_(Attributes.f_22281_);
        AttributeInstance speed = player.m_21051_(Attributes.f_22283_);
        AttributeInstance movement = player.m_21051_(Attributes.f_22279_);
        if (damage != null) { damage.m_22120_(RAGE_DAMAGE_MOD); }
        if (speed != null) { speed.m_22120_(RAGE_ATTACK_SPEED_MOD); }
        if (movement != null) { movement.m_22120_(RAGE_MOVE_MOD); }
    }

    /**
     * The keys are removed rather than zeroed, so the next read finds them absent.
     */
    private static void clearChargeState(CompoundTag data) {
        data.m_128473_(SPRINT_TICKS); data.m_128473_(SPRINT_GRACE);
        data.m_128473_(CHARGE_READY); data.m_128473_(CHARGE_TARGET); data.m_128473_(CHARGE_TIME);
    }

    private static void clearRageState(CompoundTag data) {
        data.m_128473_(RAGE_HITS); data.m_128473_(RAGE_PHASE); data.m_128473_(RAGE_PHASE_END);
        data.m_128473_(LAST_GIVEN_TICK); data.m_128473_(LAST_TAKEN_TICK);
    }
}
