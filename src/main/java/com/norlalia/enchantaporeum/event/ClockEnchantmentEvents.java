/*
 * Gives enchanted f_42524_ items their effects on the server side. While one is held with
 * ELEVENTH_HOUR, tick() records a snapshot of the player every other tick into HISTORY. A
 * right-click that passes use()'s checks turns that history into a RecallState in ACTIVE_RECALLS,
 * which tick() then hands to tickRecall() until it finishes. Every 20 ticks, tick() also runs the
 * alarm, the moon effect and the action-bar text, and use() can throw a one-item copy of a
 * TIME_FLIES clock.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.entity.ThrownClockEntity;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClockEnchantmentEvents {
    /**
     * Keyed by player UUID, oldest snapshot first, capped at 32 entries, so it covers about 64
     * ticks. tick() discards it whenever no clock is held.
     */
    private static final Map<UUID, ArrayDeque<Snapshot>> HISTORY = new HashMap<>();
    /**
     * While a player has an entry here, tick() does nothing else for them: no history is recorded
     * and no alarm or moon effect runs.
     */
    private static final Map<UUID, RecallState> ACTIVE_RECALLS = new HashMap<>();
    /**
     * Persistent key holding the game time (from m_46467_) at which the recall may be used again.
     */
    private static final String ELEVENTH_READY = "EnchantaporeumEleventhHourReady";
    /**
     * Persistent key storing eventId + 1 of the last alarm shown, so each sunset or sunrise event
     * alerts once.
     */
    private static final String LAST_ALARM = "EnchantaporeumClockLastAlarm";

    private ClockEnchantmentEvents() {
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_ || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        // A recall in progress takes over the tick; normal clock processing resumes once
        // tickRecall() removes the entry.
        RecallState recall = ACTIVE_RECALLS.get(player.m_20148_());
        if (recall != null) {
            tickRecall(player, recall);
            return;
        }
        ItemStack clock = clockInHands(player);
        // Dropping the history means a recall can only use snapshots taken since the clock was
        // last held.
        if (clock.m_41619_()) {
            HISTORY.remove(player.m_20148_());
            return;
        }
        int eleventh = clock.getEnchantmentLevel(ModEnchantments.ELEVENTH_HOUR.get());
        // Recording when f_19797_ is even keeps 32 entries spanning twice as many ticks as they
        // would if taken every tick.
        if (eleventh > 0 && player.f_19797_ % 2 == 0) {
            ArrayDeque<Snapshot> history = HISTORY.computeIfAbsent(player.m_20148_(), ignored -> new ArrayDeque<>());
            history.addLast(new Snapshot(player.m_20182_(), player.m_20184_(), player.m_21223_(), player.m_6103_(), player.m_146908_(), player.m_146909_(), player.m_9236_().m_46472_().m_135782_().toString()));
            while (history.size() > 32) {
                history.removeFirst();
            }
        }
        if (player.f_19797_ % 20 == 0 && player.m_9236_() instanceof ServerLevel level) {
            long time = level.m_46468_();
            // floorMod keeps dayTick in 0..23999 even for negative time; for example, time 36000
            // gives 12000.
            long dayTick = Math.floorMod(time, 24000L);
            int alarm = clock.getEnchantmentLevel(ModEnchantments.ALARM.get());
            if (alarm > 0) {
                alarm(level, player, alarm, time, dayTick);
            }
            int moon = clock.getEnchantmentLevel(ModEnchantments.MOONPHASE.get());
            int bedtime = clock.getEnchantmentLevel(ModEnchantments.BEDTIME.get());
            // Duration 50 outlasts the 20-tick interval, so the effect stays on continuously while
            // the conditions hold; the amplifier is moon - 1.
            if (moon > 0 && level.m_46941_() == 0 && isNight(dayTick)) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19621_, 50, moon - 1, true, false, true));
            }
            if (bedtime > 0 || moon > 0) {
                StringBuilder text = new StringBuilder();
                if (bedtime > 0) {
                    if (isNight(dayTick)) {
                        text.append("Bedtime: now");
                    } else {
                        // Ticks until 12542 converted to seconds at 20 per tick; dayTick 6542
                        // gives 6000 / 20 = 300s. After tick 23460 the difference is negative and
                        // Math.max shows 0.
                        text.append("Bedtime in ").append(Math.max(0L, (12542L - dayTick) / 20L)).append("s");
                    }
                }
                if (moon > 0) {
                    // Separator only when bedtime text is already present.
                    if (!text.isEmpty()) {
                        text.append(" | ");
                    }
                    int phase = level.m_46941_();
                    text.append("Moon: ").append(moonName(phase)).append(" | Star Favor: ").append(starFavor(phase));
                }
                player.m_5661_(Component.m_237113_(text.toString()), true);
            }
        }
    }

    @SubscribeEvent
    public static void use(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        ItemStack clock = event.getItemStack();
        if (!clock.m_150930_(Items.f_42524_)) {
            return;
        }
        // This branch needs m_6047_ true and the throw branch needs it false, so one click never
        // does both.
        if (player.m_6047_() && clock.getEnchantmentLevel(ModEnchantments.ELEVENTH_HOUR.get()) > 0) {
            long now = level.m_46467_();
            // While on cooldown the click is cancelled with FAIL, so the item's normal use does
            // not run either.
            if (now < player.getPersistentData().m_128454_(ELEVENTH_READY)) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.FAIL);
                return;
            }
            ArrayDeque<Snapshot> history = HISTORY.get(player.m_20148_());
            // At least 10 snapshots, about 20 ticks of holding the clock, are needed before a
            // recall starts.
            if (history == null || history.size() < 10) {
                return;
            }
            // The destination is the oldest snapshot, and it must be in the player's current
            // dimension.
            Snapshot destination = history.getFirst();
            if (!destination.dimension.equals(level.m_46472_().m_135782_().toString())) {
                return;
            }
            // Builds the replay path newest-first, skipping snapshots from other dimensions. The
            // destination itself ends up as the path's last step.
            List<Snapshot> snapshots = new ArrayList<>(history);
            ArrayDeque<Snapshot> reversePath = new ArrayDeque<>();
            for (int i = snapshots.size() - 1; i >= 0; i--) {
                if (snapshots.get(i).dimension.equals(level.m_46472_().m_135782_().toString())) {
                    reversePath.addLast(snapshots.get(i));
                }
            }
            // The same 10-snapshot minimum is checked again after filtering, because dimension
            // changes can thin the path.
            if (reversePath.size() < 10) {
                return;
            }
            ACTIVE_RECALLS.put(player.m_20148_(), new RecallState(reversePath, destination));
            level.m_8767_(ParticleTypes.f_123760_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 35, 0.6, 0.9, 0.6, 0.18);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 0.72f);
            long ready = now + 600L;
            player.getPersistentData().m_128356_(ELEVENTH_READY, ready);
            CooldownDisplayManager.start(player, "eleventh_hour", "Eleventh Hour", now, ready);
            // Emptying the history forces a new recording before the next recall; the cooldown
            // written above already blocks reuse for 600 ticks.
            history.clear();
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }
        if (!player.m_6047_() && clock.getEnchantmentLevel(ModEnchantments.TIME_FLIES.get()) > 0) {
            // The copy keeps the enchantments but holds a single item. The held stack shrinks only
            // if the entity actually spawns.
            ItemStack thrown = clock.m_41777_();
            thrown.m_41764_(1);
            ThrownClockEntity entity = new ThrownClockEntity(level, player, thrown, event.getHand());
            // Velocity is m_20154_ scaled by 2.65, with 0.1 added to y.
            entity.m_20256_(player.m_20154_().m_82490_(2.65).m_82520_(0.0, 0.1, 0.0));
            // If spawning fails, the event is not cancelled and the item's normal use goes ahead.
            if (level.m_7967_(entity)) {
                clock.m_41774_(1);
                if (clock.m_41619_()) {
                    // An emptied hand is set to ItemStack.f_41583_ explicitly.
                    player.m_21008_(event.getHand(), ItemStack.f_41583_);
                }
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_12473_, SoundSource.PLAYERS, 0.9f, 0.75f);
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
            }
        }
    }

    private static void tickRecall(ServerPlayer player, RecallState recall) {
        // Recalls are dropped when m_6084_ is false, leaving the player wherever the replay had
        // reached.
        if (!player.m_6084_()) {
            ACTIVE_RECALLS.remove(player.m_20148_());
            return;
        }
        // A dimension change mid-recall aborts it without restoring the destination state.
        if (!(player.m_9236_() instanceof ServerLevel level) || !recall.destination.dimension.equals(level.m_46472_().m_135782_().toString())) {
            ACTIVE_RECALLS.remove(player.m_20148_());
            return;
        }
        // Two snapshots per tick replay a path recorded at one per two ticks four times faster: 32
        // snapshots finish in 16 ticks. Motion is zeroed at each step.
        for (int i = 0; i < 2 && !recall.path.isEmpty(); i++) {
            Snapshot step = recall.path.removeFirst();
            player.m_6021_(step.pos.f_82479_, step.pos.f_82480_, step.pos.f_82481_);
            player.m_146922_(step.yaw);
            player.m_146926_(step.pitch);
            player.m_20256_(Vec3.f_82478_);
            level.m_8767_(ParticleTypes.f_123789_, step.pos.f_82479_, step.pos.f_82480_ + 1.0, step.pos.f_82481_, 5, 0.25, 0.45, 0.25, 0.04);
        }
        if (!recall.path.isEmpty()) {
            return;
        }
        Snapshot destination = recall.destination;
        player.m_6021_(destination.pos.f_82479_, destination.pos.f_82480_, destination.pos.f_82481_);
        player.m_20256_(destination.motion);
        player.m_146922_(destination.yaw);
        player.m_146926_(destination.pitch);
        // Health is restored but never above m_21233_; absorption is set back as recorded.
        player.m_21153_(Math.min(player.m_21233_(), destination.health));
        player.m_7911_(destination.absorption);
        // f_19789_ is reset so the recall does not carry over the value built up before it.
        player.f_19789_ = 0.0f;
        player.m_20095_();
        level.m_8767_(ParticleTypes.f_123789_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 45, 0.6, 0.9, 0.6, 0.12);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0f, 0.55f);
        ACTIVE_RECALLS.remove(player.m_20148_());
    }

    private static void alarm(ServerLevel level, ServerPlayer player, int rank, long time, long dayTick) {
        // Warning window in ticks: rank 1 gives 200, rank 2 gives 600, and any higher rank gives
        // 1200.
        long window = switch (rank) {
            case 1 -> 200L;
            case 2 -> 600L;
            default -> 1200L;
        };
        // eventId is day * 2 for sunset and day * 2 + 1 for sunrise, so each event on each day has
        // its own id.
        long day = Math.floorDiv(time, 24000L);
        long eventId = Long.MIN_VALUE;
        String message = null;
        // Rank 1 at dayTick 12400: 12542 - 12400 = 142, which is at most 200, so the sunset alarm
        // applies.
        if (dayTick < 12542L && 12542L - dayTick <= window) {
            eventId = day * 2L;
            message = "Alarm: sunset approaching";
        } else if (dayTick < 23460L && dayTick > 12542L && 23460L - dayTick <= window) {
            eventId = day * 2L + 1L;
            message = "Alarm: sunrise approaching";
        }
        // alarm() runs every 20 ticks during a window, but the stored id makes it notify only once
        // per event.
        if (message == null || player.getPersistentData().m_128454_(LAST_ALARM) == eventId + 1L) {
            return;
        }
        player.getPersistentData().m_128356_(LAST_ALARM, eventId + 1L);
        player.m_5661_(Component.m_237113_(message), true);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12210_.m_203334_(), SoundSource.PLAYERS, 0.8f, 1.2f);
    }

    // Night spans from sunset (tick 12542) to sunrise (tick 23460) of the day cycle.
    private static boolean isNight(long dayTick) {
        return dayTick >= 12542L && dayTick <= 23460L;
    }

    /**
     * Phase values 0 to 7 map in order; any other value falls to "Waxing Gibbous".
     */
    private static String moonName(int phase) {
        return switch (phase) {
            case 0 -> "Full";
            case 1 -> "Waning Gibbous";
            case 2 -> "Third Quarter";
            case 3 -> "Waning Crescent";
            case 4 -> "New";
            case 5 -> "Waxing Crescent";
            case 6 -> "First Quarter";
            default -> "Waxing Gibbous";
        };
    }

    /**
     * Phases equally far from 0 share a rating, and 4 plus any out-of-range value is "Hostile".
     */
    private static String starFavor(int phase) {
        return switch (phase) {
            case 0 -> "Auspicious";
            case 1, 7 -> "Favorable";
            case 2, 6 -> "Uncertain";
            case 3, 5 -> "Risky";
            default -> "Hostile";
        };
    }

    private static int starGiftChance(int phase) {
        return switch (phase) {
            case 0 -> 18;
            case 1, 7 -> 14;
            case 2, 6 -> 10;
            case 3, 5 -> 7;
            default -> 4;
        };
    }

    /**
     * Each triple sums to 100, with the first share falling from 80 to 40 as the phase moves away
     * from 0.
     */
    private static int[] starOdds(int phase) {
        return switch (phase) {
            case 0 -> new int[]{80, 12, 8};
            case 1, 7 -> new int[]{72, 17, 11};
            case 2, 6 -> new int[]{62, 22, 16};
            case 3, 5 -> new int[]{52, 27, 21};
            default -> new int[]{40, 32, 28};
        };
    }

    /**
     * m_21205_ is checked first, so it wins when both hands hold a clock. ItemStack.f_41583_ is
     * returned when neither does.
     */
    private static ItemStack clockInHands(ServerPlayer player) {
        if (player.m_21205_().m_150930_(Items.f_42524_)) {
            return player.m_21205_();
        }
        if (player.m_21206_().m_150930_(Items.f_42524_)) {
            return player.m_21206_();
        }
        return ItemStack.f_41583_;
    }

    /**
     * The dimension is kept as a key string so it can be compared with equals against the current
     * level.
     */
    private record Snapshot(Vec3 pos, Vec3 motion, float health, float absorption, float yaw, float pitch, String dimension) {
    }

    /**
     * path is consumed in place by tickRecall(), two steps per tick.
     */
    private record RecallState(ArrayDeque<Snapshot> path, Snapshot destination) {
    }
}
