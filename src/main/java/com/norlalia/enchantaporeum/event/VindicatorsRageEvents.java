/*
 * Builds a per-player rage meter from damage taken while the player holds an axe enchanted with
 * Vindicator's Rage. The player then moves through three phases, stored as ints in the player's
 * persistent NBT: building, berserk and exhausted. takeDamage fills the meter, and reaching 100
 * calls beginBerserk, which adds three attribute modifiers and stores a phase end time. The tick
 * handler turns an expired berserk into exhaustion, returns an expired exhaustion to building, and
 * decays idle rage. Every change of state and each periodic update is mirrored to the client
 * through ModNetwork.sendRage, whose fourth argument is 1 while building, 2 in berserk, 3 while
 * exhausted and 0 when cleared.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.network.ModNetwork;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.UUID;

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
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VindicatorsRageEvents {
    /**
     * These four keys live in getPersistentData. A missing PHASE reads as 0, which is BUILDING, so
     * a player with no stored state starts out building.
     */
    private static final String RAGE = "enchantaporeum:vindicator_rage";
    private static final String PHASE = "enchantaporeum:vindicator_rage_phase";
    private static final String PHASE_END = "enchantaporeum:vindicator_rage_phase_end";
    private static final String LAST_DAMAGE = "enchantaporeum:vindicator_rage_last_damage";
    private static final int BUILDING = 0;
    private static final int BERSERK = 1;
    private static final int EXHAUSTED = 2;
    /**
     * Durations are in game ticks and are compared against the level's game time: 160 ticks is 8
     * seconds and 120 ticks is 6 seconds at 20 ticks per second.
     */
    private static final int BERSERK_TICKS = 160;
    private static final int EXHAUSTION_TICKS = 120;
    /**
     * Fixed modifier ids let removeBerserkModifiers find these modifiers again, and let
     * addModifier replace them rather than stack them.
     */
    private static final UUID DAMAGE_MOD = UUID.fromString("e906728a-e654-4e90-9f8a-7bdb8ec46d0a");
    private static final UUID ATTACK_SPEED_MOD = UUID.fromString("cf55f292-5828-4d06-aa55-b99739986fde");
    private static final UUID MOVE_MOD = UUID.fromString("5b858a3e-b930-43ef-a61d-e59d4b916fd7");
    private static final DustParticleOptions RAGE_DUST = new DustParticleOptions(new Vector3f(0.72F, 0.025F, 0.015F), 1.15F);

    private VindicatorsRageEvents() {
    }

    /**
     * LOWEST priority makes this listener run after the others, so the amount it reads is the one
     * they leave. Gain is round(10 + 4 × damage) clamped to 8..32: 3.0 damage gives 22, and 6.0
     * damage gives 34, clamped to 32. Rage builds only in the BUILDING phase and only while the
     * main hand holds a qualifying axe.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void takeDamage(LivingDamageEvent event) {
        if (!Config.isEnabled("vindicators_rage")) return;
        if (!(event.getEntity() instanceof ServerPlayer player) || !(player.m_9236_() instanceof ServerLevel level) || event.getAmount() <= 0.0F) return;
        CompoundTag data = player.getPersistentData();
        if (data.m_128451_(PHASE) != BUILDING || !holdingRageAxe(player)) return;
        int gain = Mth.m_14045_(Math.round(10.0F + event.getAmount() * 4.0F), 8, 32);
        int rage = Mth.m_14045_(data.m_128451_(RAGE) + gain, 0, 100);
        data.m_128405_(RAGE, rage);
        // Recording the time of the hit restarts the idle timer that tick checks before it decays
        // rage.
        data.m_128356_(LAST_DAMAGE, level.m_46467_());
        // The meter is capped at 100. For example, 90 + 22 stores 100 and starts berserk at once.
        if (rage >= 100) beginBerserk(player, level); else sendBuilding(player, rage);
    }

    /**
     * Runs once per player per tick, in the END phase, and branches on the stored phase. Each
     * branch returns, so only one phase is handled per tick.
     */
    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (!Config.isEnabled("vindicators_rage")) return;
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player) || !(player.m_9236_() instanceof ServerLevel level)) return;
        CompoundTag data = player.getPersistentData();
        int phase = data.m_128451_(PHASE);
        long now = level.m_46467_();
        if (phase == BERSERK) {
            long end = data.m_128454_(PHASE_END);
            if (now >= end) { endBerserk(player, level); return; }
            // The bar has 12 segments. With 100 of 160 ticks left, ceil(12 × 100 / 160) =
            // ceil(7.5) = 8 segments. Updates go out every 4 ticks rather than every tick.
            if (player.f_19797_ % 4 == 0) {
                int remaining = (int) Math.max(0L, end - now);
                int filled = Mth.m_14045_((int) Math.ceil(12.0 * remaining / BERSERK_TICKS), 0, 12);
                ModNetwork.sendRage(player, filled, 100, 2, remaining);
            }
            // Ambient berserk particles are emitted every 10 ticks: a burst of the red dust plus
            // one extra particle slightly higher.
            if (player.f_19797_ % 10 == 0) {
                level.m_8767_(RAGE_DUST, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 5, 0.35, 0.55, 0.35, 0.025);
                level.m_8767_(ParticleTypes.f_123792_, player.m_20185_(), player.m_20186_() + 1.2, player.m_20189_(), 1, 0.25, 0.3, 0.25, 0.01);
            }
            return;
        }
        if (phase == EXHAUSTED) {
            long end = data.m_128454_(PHASE_END);
            // When exhaustion ends, the player returns to BUILDING with an empty meter and the
            // client bar is cleared with all-zero values.
            if (now >= end) { data.m_128405_(PHASE, BUILDING); data.m_128405_(RAGE, 0); data.m_128473_(PHASE_END); ModNetwork.sendRage(player, 0, 0, 0, 0); return; }
            if (player.f_19797_ % 4 == 0) { int remaining = (int) Math.max(0L, end - now); int filled = Mth.m_14045_((int) Math.ceil(12.0 * remaining / EXHAUSTION_TICKS), 0, 12); ModNetwork.sendRage(player, filled, 0, 3, remaining); }
            return;
        }
        // Decay starts once more than 100 ticks have passed since LAST_DAMAGE. It then removes 2
        // every 10 ticks, so a full meter of 100 drains in 500 ticks.
        int rage = data.m_128451_(RAGE);
        // Rage decays once no damage has been taken for a while
        if (rage > 0 && now - data.m_128454_(LAST_DAMAGE) > 100L && player.f_19797_ % 10 == 0) { rage = Math.max(0, rage - 2); data.m_128405_(RAGE, rage); }
        // While the player holds the axe, the bar is resent every tick when rage is above zero, or
        // every 20 ticks when it is empty. Without the axe, an empty update goes out every 20
        // ticks so the client bar clears.
        if (holdingRageAxe(player) && (rage > 0 || player.f_19797_ % 20 == 0)) sendBuilding(player, rage);
        else if (!holdingRageAxe(player) && player.f_19797_ % 20 == 0) ModNetwork.sendRage(player, 0, 0, 0, 0);
    }

    /**
     * A dying player loses all rage state and any active berserk modifiers, so they come back in
     * BUILDING.
     */
    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        if (!Config.isEnabled("vindicators_rage")) return;
        if (event.getEntity() instanceof ServerPlayer player) reset(player);
    }

    /**
     * Only the attribute modifiers are removed here, and the phase keys stay in persistent data.
     * The config is not checked, so the modifiers are removed even when the feature is off.
     */
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) removeBerserkModifiers(player);
    }

    /**
     * Sets the phase to BERSERK with a full meter and an end time 160 ticks ahead. It then applies
     * +25% attack damage and +15% movement speed as MULTIPLY_TOTAL (×1.25 and ×1.15), plus a flat
     * +0.60 attack speed.
     */
    private static void beginBerserk(ServerPlayer player, ServerLevel level) {
        CompoundTag data = player.getPersistentData();
        data.m_128405_(PHASE, BERSERK); data.m_128405_(RAGE, 100); data.m_128356_(PHASE_END, level.m_46467_() + BERSERK_TICKS);
        addModifier(player.m_21051_(Attributes.f_22281_), DAMAGE_MOD, "Enchantaporeum Vindicator rage damage", 0.25, AttributeModifier.Operation.MULTIPLY_TOTAL);
        addModifier(player.m_21051_(Attributes.f_22283_), ATTACK_SPEED_MOD, "Enchantaporeum Vindicator rage attack speed", 0.60, AttributeModifier.Operation.ADDITION);
        addModifier(player.m_21051_(Attributes.f_22279_), MOVE_MOD, "Enchantaporeum Vindicator rage movement", 0.15, AttributeModifier.Operation.MULTIPLY_TOTAL);
        level.m_8767_(RAGE_DUST, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 28, 0.48, 0.70, 0.48, 0.09);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12577_, SoundSource.PLAYERS, 1.0F, 0.72F);
        ModNetwork.sendRage(player, 12, 100, 2, BERSERK_TICKS);
    }

    /**
     * Removes the berserk modifiers before switching to EXHAUSTED for 120 ticks, so the boosts
     * never overlap exhaustion. The three effects last exactly the exhaustion window; the first is
     * at amplifier 1 and the other two at 0.
     */
    private static void endBerserk(ServerPlayer player, ServerLevel level) {
        removeBerserkModifiers(player);
        CompoundTag data = player.getPersistentData();
        data.m_128405_(PHASE, EXHAUSTED); data.m_128405_(RAGE, 0); data.m_128356_(PHASE_END, level.m_46467_() + EXHAUSTION_TICKS);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, EXHAUSTION_TICKS, 1, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, EXHAUSTION_TICKS, 0, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19599_, EXHAUSTION_TICKS, 0, false, true));
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12579_, SoundSource.PLAYERS, 0.7F, 0.72F);
        ModNetwork.sendRage(player, 12, 0, 3, EXHAUSTION_TICKS);
    }

    /**
     * Deletes the keys instead of zeroing them. Missing ints read as 0, so the player is back in
     * BUILDING with no rage and no stored times.
     */
    private static void reset(ServerPlayer player) {
        removeBerserkModifiers(player);
        CompoundTag data = player.getPersistentData();
        data.m_128473_(RAGE); data.m_128473_(PHASE); data.m_128473_(PHASE_END); data.m_128473_(LAST_DAMAGE);
        ModNetwork.sendRage(player, 0, 0, 0, 0);
    }

    /**
     * A null attribute instance is skipped. Any modifier already held under the id is removed
     * first, so entering berserk again replaces the modifier instead of adding a second one with
     * the same id.
     */
    private static void addModifier(AttributeInstance attribute, UUID id, String name, double amount, AttributeModifier.Operation operation) {
        if (attribute == null) return;
        attribute.m_22120_(id);
        attribute.m_22118_(new AttributeModifier(id, name, amount, operation));
    }

    private static void removeBerserkModifiers(ServerPlayer player) {
        AttributeInstance damage = player.m_21051_(Attributes.f_22281_);
        AttributeInstance speed = player.m_21051_(Attributes.f_22283_);
        AttributeInstance movement = player.m_21051_(Attributes.f_22279_);
        if (damage != null) damage.m_22120_(DAMAGE_MOD);
        if (speed != null) speed.m_22120_(ATTACK_SPEED_MOD);
        if (movement != null) movement.m_22120_(MOVE_MOD);
    }

    /**
     * Checks the main hand only. The stack must be non-empty, recognised as an axe by
     * WeaponCompatibility, and carry the enchantment at level 1 or higher.
     */
    private static boolean holdingRageAxe(ServerPlayer player) {
        ItemStack held = player.m_21205_();
        return !held.m_41619_() && WeaponCompatibility.isAxeWeapon(held) && held.getEnchantmentLevel(ModEnchantments.VINDICATORS_RAGE.get()) > 0;
    }

    /**
     * Maps 0..100 rage onto 12 segments, rounding up, so any rage above zero shows at least one
     * segment: 50 gives 6, and 1 gives ceil(0.12) = 1.
     */
    private static void sendBuilding(ServerPlayer player, int rage) {
        int filled = Mth.m_14045_((int) Math.ceil(rage * 12.0 / 100.0), 0, 12);
        ModNetwork.sendRage(player, filled, Mth.m_14045_(rage, 0, 100), 1, 0);
    }
}
