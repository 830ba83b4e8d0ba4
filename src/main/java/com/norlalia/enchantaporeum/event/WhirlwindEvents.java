/*
 * Runs an axe spin ability. A right-click with a Whirlwind axe starts the spin. The spin's level,
 * start and end ticks, hand and next-ready tick are stored in the player's persistent data. On
 * each tick, the player tick handler reads that state to draw particles, play sounds and strike
 * nearby entities halfway through each spin. The spin is cleared when its end tick passes, when
 * the held item stops qualifying, or when the feature is disabled, and clearing it also removes
 * the movement penalty.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentEnablement;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.network.ModNetwork;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WhirlwindEvents {

    // Keys in the player's persistent data tracking the current spin
    private static final String ACTIVE = "enchantaporeum:whirlwind_active";
    private static final String LEVEL = "enchantaporeum:whirlwind_level";
    private static final String START = "enchantaporeum:whirlwind_start";
    private static final String END = "enchantaporeum:whirlwind_end";
    private static final String HAND = "enchantaporeum:whirlwind_hand";
    /**
     * READY_AT is not removed by clearActive, so the cooldown it records outlasts the spin itself.
     */
    private static final String READY_AT = "enchantaporeum:whirlwind_ready_at";

    /**
     * A spin lasts 10 ticks, so a level-3 spin runs 30 ticks: three turns, with strikes at elapsed
     * ticks 5, 15 and 25.
     */
    private static final int TICKS_PER_SPIN = 10;
    /**
     * The fixed UUID lets addMovementPenalty detect a modifier that is already applied, and lets
     * removeMovementPenalty remove exactly this one.
     */
    private static final UUID MOVE_PENALTY = UUID.fromString("4dd1dbdf-131f-49fd-afb6-1a8b357b69c6");

    private WhirlwindEvents() {
    }

    /**
     * Runs at highest priority. Once the item qualifies, the use is cancelled with SUCCESS, even
     * when a running spin or the cooldown then refuses a new spin.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void activate(PlayerInteractEvent.RightClickItem event) {
        if (!Config.isEnabled("whirlwind")) return;
        if (!(event.getEntity() instanceof ServerPlayer player) || !player.m_6144_()) return;
        ItemStack axe = event.getItemStack();
        // Items that also carry Rupture never start a spin here.
        if (axe.getEnchantmentLevel(ModEnchantments.RUPTURE.get()) > 0) return;
        int level = axe.getEnchantmentLevel(ModEnchantments.WHIRLWIND.get());
        if (level <= 0 || !WeaponCompatibility.isAxeWeapon(axe)) return;

        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (!(player.m_9236_() instanceof ServerLevel server)) return;
        CompoundTag data = player.getPersistentData();
        long now = server.m_46467_();
        // Refuses a new spin while one is active or before the stored ready tick.
        if (data.m_128471_(ACTIVE) || now < data.m_128454_(READY_AT)) return;

        // Clamps the level to 1..5. For example, level 3 gives a 30-tick spin and a 160-tick
        // cooldown counted from the start, so the wait after the spin ends is 130 ticks.
        level = Math.max(1, Math.min(5, level));
        int duration = level * TICKS_PER_SPIN;
        int cooldown = 100 + level * 20;
        long end = now + duration;
        long readyAt = now + cooldown;

        data.m_128379_(ACTIVE, true);
        data.m_128405_(LEVEL, level);
        data.m_128356_(START, now);
        data.m_128356_(END, end);
        // The hand is stored as 1 for the off hand and 0 for the main hand, so the tick handler
        // reads the axe from the same hand.
        data.m_128405_(HAND, event.getHand() == InteractionHand.OFF_HAND ? 1 : 0);
        data.m_128356_(READY_AT, readyAt);
        addMovementPenalty(player);
        CooldownDisplayManager.start(player, "whirlwind", "Whirlwind " + roman(level), now, readyAt);

        ModNetwork.sendWhirlwindStart(player, level, duration);
        server.m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 0.9F, 0.72F);
        server.m_8767_(ParticleTypes.f_123759_, player.m_20185_(), player.m_20186_() + 0.12, player.m_20189_(), 12, 0.55, 0.08, 0.55, 0.05);
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player) || !(player.m_9236_() instanceof ServerLevel server)) return;
        CompoundTag data = player.getPersistentData();
        // While the feature is disabled, a running spin is cleared and any leftover penalty is
        // removed on every tick.
        if (!Config.isEnabled("whirlwind")) {
            if (data.m_128471_(ACTIVE)) clearActive(player, data);
            else removeMovementPenalty(player);
            return;
        }
        if (!data.m_128471_(ACTIVE)) {
            // Stripping the penalty on every idle tick keeps the slowdown from outliving the spin.
            removeMovementPenalty(player);
            return;
        }

        long now = server.m_46467_();
        long start = data.m_128454_(START);
        long end = data.m_128454_(END);
        // The stored level is clamped to 1..5 again, whatever value was read back.
        int level = Math.max(1, Math.min(5, EnchantmentEnablement.rank(data, LEVEL, "whirlwind")));
        InteractionHand hand = data.m_128451_(HAND) == 1 ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        ItemStack axe = player.m_21120_(hand);
        // The spin ends early if the axe is swapped out or loses the enchantment
        if (now >= end || axe.m_41619_() || !WeaponCompatibility.isAxeWeapon(axe) || axe.getEnchantmentLevel(ModEnchantments.WHIRLWIND.get()) <= 0) {
            clearActive(player, data);
            return;
        }

        player.m_6858_(false);
        // Reapplied every tick, but only added when absent.
        addMovementPenalty(player);
        int elapsed = (int) (now - start);
        // 0.628... is 2π/10, so the angle makes one full turn per 10-tick spin; at elapsed 5 it is
        // π, half a turn.
        double angle = elapsed * 0.62831853071795864769;
        // The ring radius is 1.15 at level 1 and 1.35 at level 5.
        double radius = 1.10 + level * 0.05;
        // Each of the three trail points lags 0.34 rad further behind, sits 0.10 closer in and
        // rides slightly higher, which gives a tapering tail.
        for (int trail = 0; trail < 3; trail++) {
            double trailAngle = angle - trail * 0.34;
            double trailRadius = radius - trail * 0.10;
            server.m_8767_(ParticleTypes.f_123759_,
                    player.m_20185_() + Math.cos(trailAngle) * trailRadius,
                    player.m_20186_() + 0.08 + trail * 0.025,
                    player.m_20189_() + Math.sin(trailAngle) * trailRadius,
                    1, 0.035, 0.025, 0.035, 0.008);
        }
        // The second particle is spawned on even elapsed ticks only.
        if ((elapsed & 1) == 0) {
            server.m_8767_(ParticleTypes.f_123797_,
                    player.m_20185_() + Math.cos(angle) * (radius + 0.18),
                    player.m_20186_() + 0.90,
                    player.m_20189_() + Math.sin(angle) * (radius + 0.18),
                    2, 0.08, 0.10, 0.08, 0.03);
        }
        // Plays one sound at the start of each turn (elapsed 0, 10, 20...), with pitch rising
        // 0.035 per level.
        if (elapsed % TICKS_PER_SPIN == 0) {
            server.m_5594_(null, player.m_20183_(), SoundEvents.f_12517_, SoundSource.PLAYERS, 0.38F, 0.92F + level * 0.035F);
        }
        // Hits land halfway through each spin
        if (elapsed % TICKS_PER_SPIN == TICKS_PER_SPIN / 2) {
            strike(player, server, axe, hand, level);
        }
    }

    /**
     * Finds living entities in the player's box widened by the radius horizontally and by 1.15
     * vertically. It keeps those within the radius by squared distance that also pass a second
     * check, damages them, pushes them, and then spends durability once if anything was hit.
     */
    private static void strike(ServerPlayer player, ServerLevel level, ItemStack axe, InteractionHand hand, int enchantmentLevel) {
        // The radius is 2.67 at level 1 and 3.15 at level 5, well beyond the particle ring.
        double radius = 2.55 + enchantmentLevel * 0.12;
        AABB area = player.m_20191_().m_82377_(radius, 1.15, radius);
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, area, living ->
                living != player && living.m_6084_() && !living.m_5833_() && !player.m_7307_(living));
        // Damage is 45% of the attribute value with a floor of 2. For example, a value of 10 gives
        // 4.5, and anything up to about 4.44 falls to the floor of 2.
        float damage = (float) Math.max(2.0D, player.m_21133_(Attributes.f_22281_) * 0.45D);
        boolean hit = false;
        for (LivingEntity target : targets) {
            // The box corners lie beyond the radius, so this squared-distance test trims the box
            // to a circle.
            if (player.m_20280_(target) > radius * radius || !player.m_142582_(target)) continue;
            // Targets that reject the damage are skipped and get no push, particles or durability
            // cost.
            if (!target.m_6469_(player.m_269291_().m_269075_(player), damage)) continue;
            hit = true;
            target.m_147240_(0.24D + enchantmentLevel * 0.035D, player.m_20185_() - target.m_20185_(), player.m_20189_() - target.m_20189_());
            target.f_19864_ = true;
            level.m_8767_(ParticleTypes.f_123766_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55, target.m_20189_(), 1, 0.08, 0.08, 0.08, 0.0);
            level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55, target.m_20189_(), 7, 0.28, 0.24, 0.28, 0.10);
        }
        // Plays one sound per strike, louder when at least one target was hit.
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, hit ? 0.92F : 0.62F, 0.78F + enchantmentLevel * 0.045F);
        // The item loses one durability per strike that hit, however many targets there were. The
        // hand is passed so the break callback refers to the holding hand.
        if (hit && !player.m_150110_().f_35937_) {
            axe.m_41622_(1, player, wielder -> wielder.m_21190_(hand));
        }
    }

    /**
     * Removes the spin keys but leaves READY_AT, so the cooldown still applies.
     */
    private static void clearActive(ServerPlayer player, CompoundTag data) {
        data.m_128379_(ACTIVE, false);
        data.m_128473_(LEVEL);
        data.m_128473_(START);
        data.m_128473_(END);
        data.m_128473_(HAND);
        removeMovementPenalty(player);
    }

    /**
     * Adds a -0.70 MULTIPLY_TOTAL modifier, which scales the attribute's total by 0.3. The UUID
     * lookup keeps it from being added twice.
     */
    private static void addMovementPenalty(ServerPlayer player) {
        AttributeInstance movement = player.m_21051_(Attributes.f_22279_);
        if (movement == null) return;
        if (movement.m_22111_(MOVE_PENALTY) == null) {
            movement.m_22118_(new AttributeModifier(MOVE_PENALTY, "Enchantaporeum Whirlwind movement", -0.70D, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    private static void removeMovementPenalty(ServerPlayer player) {
        AttributeInstance movement = player.m_21051_(Attributes.f_22279_);
        if (movement != null) {
            movement.m_22120_(MOVE_PENALTY);
        }
    }

    /**
     * Every value other than 1 to 4 shows as V; callers pass levels already clamped to 1..5.
     */
    private static String roman(int level) {
        return switch (level) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            default -> "V";
        };
    }
}
