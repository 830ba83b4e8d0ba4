/*
 * Applies enchantment effects for the stack returned by scopingSpyglass on every server-side
 * end-of-tick, and adds a damage hook and logout cleanup. Each tick first advances any pending
 * falling star, then reads enchantment levels from that stack and casts one sight ray whose Sight
 * result is shared by every feature. Progress lives in static maps keyed by player UUID; a map
 * entry is dropped when its feature lapses, when no stack is in use, or on logout. ACQUIRED is
 * written by target acquisition and read by acquiredTargetDamage and showAcquiredDirection, so a
 * lock keeps working after the stack is put away. The Starstruck cooldown sits in the player's
 * persistent data rather than a map, so logout cleanup does not reset it.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.StructureTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SpyglassEnchantmentEvents {
    /**
     * Reach in blocks of the sight ray; it also sizes the entity search box and becomes the
     * reported range when the ray hits nothing.
     */
    private static final double SIGHT_RANGE = 128.0D;
    /**
     * Persistent-data key holding the game time before which Starstruck may not roll again.
     */
    private static final String STARSTRUCK_NEXT = "EnchantaporeumStarstruckNext";
    /**
     * 1200 ticks, one minute at 20 ticks per second.
     */
    private static final int STARSTRUCK_COOLDOWN = 20 * 60;
    /**
     * Ticks between the strike announcement and impact; also the divisor for descent progress in
     * tickFallingStar.
     */
    private static final int FALLING_STAR_DESCENT = 20;

    /**
     * Consecutive ticks each player has held the same entity in sight for Spotter; replaced when
     * the target changes.
     */
    private static final Map<UUID, FocusState> SPOTTER_FOCUS = new HashMap<>();
    /**
     * Same counter for Target Acquisition; it is removed once a lock is made, so the next lock
     * needs a fresh 30 ticks.
     */
    private static final Map<UUID, FocusState> TARGET_FOCUS = new HashMap<>();
    /**
     * Current lock per player with its expiry game time; it outlives the focus maps and is pruned
     * lazily when read after expiry.
     */
    private static final Map<UUID, AcquiredTarget> ACQUIRED = new HashMap<>();
    /**
     * Consecutive qualifying night-sky ticks toward the 60-tick Starstruck focus; pinned to 0
     * during cooldown.
     */
    private static final Map<UUID, Integer> STAR_FOCUS = new HashMap<>();
    /**
     * Pending strikes whose countdown tickFallingStar runs even when no stack is in use.
     */
    private static final Map<UUID, FallingStarState> FALLING_STARS = new HashMap<>();
    /**
     * Last structure search per player, reused for up to 100 ticks to avoid searching every four
     * ticks.
     */
    private static final Map<UUID, TreasureCache> TREASURE_CACHE = new HashMap<>();

    private SpyglassEnchantmentEvents() {
    }

    /**
     * The order matters: the falling star runs before the stack check so a strike in progress
     * still lands, and the sight ray is computed once and passed to every feature that needs it.
     */
    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Only the END phase of a ServerPlayer in a ServerLevel gets through, so everything below
        // can spawn server particles and use the shared maps.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_ || !(event.player instanceof ServerPlayer player) || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        tickFallingStar(level, player);
        ItemStack spyglass = scopingSpyglass(player);
        // With no stack in use, the focus counters are dropped so a later look starts again from
        // zero, but ACQUIRED is kept; the direction readout then checks a matching stack in either
        // hand instead.
        if (spyglass.m_41619_()) {
            SPOTTER_FOCUS.remove(player.m_20148_());
            TARGET_FOCUS.remove(player.m_20148_());
            STAR_FOCUS.remove(player.m_20148_());
            showAcquiredDirection(player, spyglassInHands(player));
            return;
        }

        Sight sight = sight(level, player, SIGHT_RANGE);
        // Zoomies needs no sight result and runs every tick the stack is in use.
        int zoomies = spyglass.getEnchantmentLevel(ModEnchantments.ZOOMIES.get());
        if (zoomies > 0) {
            tickZoomies(level, player, zoomies);
        }

        // Each feature's else branch clears its own counter, so losing the enchantment mid-focus
        // resets progress.
        int spotter = spyglass.getEnchantmentLevel(ModEnchantments.SPOTTER.get());
        if (spotter > 0) {
            tickSpotter(player, sight.entity(), spotter);
        } else {
            SPOTTER_FOCUS.remove(player.m_20148_());
        }

        int acquisition = spyglass.getEnchantmentLevel(ModEnchantments.TARGET_ACQUISITION.get());
        if (acquisition > 0) {
            tickTargetAcquisition(level, player, sight.entity());
        } else {
            TARGET_FOCUS.remove(player.m_20148_());
        }

        int starstruck = spyglass.getEnchantmentLevel(ModEnchantments.STARSTRUCK.get());
        if (starstruck > 0) {
            tickStarstruck(level, player, sight);
        } else {
            STAR_FOCUS.remove(player.m_20148_());
        }

        // X Marks The Spot keeps no per-tick counter, so no else branch is needed; its cache
        // expires on its own.
        int treasure = spyglass.getEnchantmentLevel(ModEnchantments.X_MARKS_THE_SPOT.get());
        if (treasure > 0) {
            tickBuriedTreasure(level, player, treasure);
        }

        // The status line refreshes every 5 ticks; an empty string means neither Rangefinder nor
        // Appraisal had anything to show, so the acquired-target readout gets the action bar
        // instead, and that readout only prints on multiples of 10.
        if (player.f_19797_ % 5 == 0) {
            String status = observationStatus(player, spyglass, sight);
            if (!status.isEmpty()) {
                player.m_5661_(Component.m_237113_(status), true);
            } else {
                showAcquiredDirection(player, spyglass);
            }
        }
    }

    /**
     * Adds 20% to damage from a ServerPlayer (as given by m_7639_) against its locked, unexpired
     * target in the same dimension; for example a 10-point hit becomes 12. Expired locks found
     * here are removed.
     */
    @SubscribeEvent
    public static void acquiredTargetDamage(LivingHurtEvent event) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker)) {
            return;
        }
        AcquiredTarget acquired = ACQUIRED.get(attacker.m_20148_());
        if (acquired == null) {
            return;
        }
        // Expiry is exclusive: at game time equal to until the lock no longer counts.
        if (acquired.until <= level.m_46467_()) {
            ACQUIRED.remove(attacker.m_20148_());
            return;
        }
        // The dimension is compared as the string of the level key's location, the same form
        // stored when the lock was made.
        if (!acquired.dimension.equals(level.m_46472_().m_135782_().toString())
                || !acquired.entityId.equals(event.getEntity().m_20148_())) {
            return;
        }

        event.setAmount(event.getAmount() * 1.20F);
        level.m_8767_(DustParticleOptions.f_123656_, event.getEntity().m_20185_(),
                event.getEntity().m_20186_() + event.getEntity().m_20206_() * 0.65D, event.getEntity().m_20189_(),
                7, 0.24D, 0.18D, 0.24D, 0.005D);
    }

    /**
     * Rank is clamped to 1..3, giving amplifiers 0..2; the 6-tick effect is reapplied every tick,
     * so it wears off soon after the stack stops being used.
     */
    private static void tickZoomies(ServerLevel level, ServerPlayer player, int rank) {
        int bounded = Mth.m_14045_(rank, 1, 3);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 6, bounded - 1, true, false, false));

        // The boat boost only applies when m_20202_ yields a Boat.
        if (!(player.m_20202_() instanceof Boat boat)) {
            return;
        }
        Vec3 velocity = boat.m_20184_();
        double horizontal = Math.sqrt(velocity.f_82479_ * velocity.f_82479_ + velocity.f_82481_ * velocity.f_82481_);
        // Skips near-still boats; this also keeps the later division by horizontal away from tiny
        // values.
        if (horizontal < 0.015D) {
            return;
        }
        // Boost factor is 1.06, 1.085 or 1.11 for ranks 1 to 3, applied every tick until
        // horizontal speed reaches the 0.82 cap; for example 0.5 at rank 3 becomes 0.555. Only the
        // x and z components are scaled.
        double boost = 1.0D + (0.035D + bounded * 0.025D);
        double target = Math.min(0.82D, horizontal * boost);
        double scale = target / horizontal;
        boat.m_20334_(velocity.f_82479_ * scale, velocity.f_82480_, velocity.f_82481_ * scale);
        // The tick-count parity check spawns particles every other tick.
        if ((player.f_19797_ & 1) == 0) {
            level.m_8767_(ParticleTypes.f_123769_, boat.m_20185_(), boat.m_20186_() + 0.15D, boat.m_20189_(), 3 + bounded, 0.55D, 0.05D, 0.55D, 0.02D);
        }
    }

    /**
     * Needs 20, 16 or 12 consecutive ticks on one target for ranks 1, 2 and 3+, then applies an
     * effect lasting 120, 160 or 200 ticks. The counter then resets, so a steady gaze reapplies
     * the effect before it runs out.
     */
    private static void tickSpotter(ServerPlayer player, LivingEntity target, int rank) {
        UUID owner = player.m_20148_();
        if (target == null) {
            SPOTTER_FOCUS.remove(owner);
            return;
        }
        FocusState state = advanceFocus(SPOTTER_FOCUS, owner, target);
        int threshold = 24 - Math.min(rank, 3) * 4;
        if (state.ticks < threshold) {
            return;
        }
        int duration = 80 + Math.min(rank, 3) * 40;
        target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, duration, 0, false, false, false));
        state.ticks = 0;
    }

    /**
     * A target already locked and unexpired only gets a 25-tick effect refreshed each tick, and
     * the lock is not extended. Any other entity held for 30 ticks replaces the lock.
     */
    private static void tickTargetAcquisition(ServerLevel level, ServerPlayer player, LivingEntity target) {
        UUID owner = player.m_20148_();
        if (target == null || target == player) {
            TARGET_FOCUS.remove(owner);
            return;
        }

        AcquiredTarget existing = ACQUIRED.get(owner);
        if (existing != null && existing.entityId.equals(target.m_20148_()) && existing.until > level.m_46467_()) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 25, 0, false, false, false));
            return;
        }

        FocusState focus = advanceFocus(TARGET_FOCUS, owner, target);
        if (focus.ticks < 30) {
            return;
        }

        // The lock lasts 400 ticks (20 seconds), the same length as the effect applied next.
        ACQUIRED.put(owner, new AcquiredTarget(target.m_20148_(), level.m_46472_().m_135782_().toString(), level.m_46467_() + 400L));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 400, 0, false, false, false));
        level.m_8767_(DustParticleOptions.f_123656_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.7D, target.m_20189_(),
                18, 0.42D, 0.35D, 0.42D, 0.008D);
        player.m_5661_(Component.m_237113_("Target acquired: " + target.m_5446_().getString() + " | +20% damage"), true);
        TARGET_FOCUS.remove(owner);
    }

    private static void tickStarstruck(ServerLevel level, ServerPlayer player, Sight sight) {
        // Day time is folded into one 24000-tick day, and night is taken as 12500..23500
        // inclusive.
        long time = Math.floorMod(level.m_46468_(), 24_000L);
        boolean night = time >= 12_500L && time <= 23_500L;
        // Open sky requires the m_45527_ check one block above the player, a look vector with y
        // above 0.35, and a sight ray that hit no block within range.
        boolean openSky = level.m_45527_(player.m_20183_().m_7494_()) && player.m_20252_(1.0F).f_82480_ > 0.35D
                && sight.block().m_6662_() == HitResult.Type.MISS;
        if (!night || !openSky) {
            STAR_FOCUS.remove(player.m_20148_());
            return;
        }

        long now = level.m_46467_();
        // While the cooldown runs the focus is pinned to 0, so the 60 ticks are counted only after
        // it ends.
        if (player.getPersistentData().m_128454_(STARSTRUCK_NEXT) > now) {
            STAR_FOCUS.put(player.m_20148_(), 0);
            return;
        }

        int focus = STAR_FOCUS.merge(player.m_20148_(), 1, Integer::sum);
        if (focus < 60) {
            return;
        }

        int phase = level.m_46941_();
        // The roll is split by the odds table: for phase 0, rolls 0..79 bless, 80..91 deny and
        // 92..99 strike.
        StarOdds odds = starOdds(phase);
        int roll = level.f_46441_.m_188503_(100);
        long ready = now + STARSTRUCK_COOLDOWN;
        // The cooldown is written before the outcome, so a denial or a strike uses it up just like
        // a blessing.
        player.getPersistentData().m_128356_(STARSTRUCK_NEXT, ready);
        CooldownDisplayManager.start(player, "starstruck", "Starstruck", now, ready);
        STAR_FOCUS.put(player.m_20148_(), 0);

        if (roll < odds.blessing) {
            // Phase 0 gives amplifier 2 for 1500 ticks; phases 1 and 7 give amplifier 1 for 1350;
            // all others give amplifier 1 for 1200.
            int amplifier = phase == 0 ? 2 : 1;
            int duration = phase == 0 ? 20 * 75 : phase == 1 || phase == 7 ? 1350 : 20 * 60;
            player.m_7292_(new MobEffectInstance(MobEffects.f_19621_, duration, amplifier, false, false, true));
            level.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20188_() + 0.35D, player.m_20189_(),
                    28, 1.25D, 0.7D, 1.25D, 0.035D);
            level.m_8767_(ParticleTypes.f_123809_, player.m_20185_(), player.m_20188_(), player.m_20189_(),
                    36, 1.1D, 0.55D, 1.1D, 0.12D);
            player.m_5661_(Component.m_237113_(phase == 0 ? "The full moon finds you worthy." : "The stars reluctantly approve."), true);
            // A second, independent roll; at phase 0 the overall gift chance per resolved focus is
            // 0.80 × 0.18, or 14.4%.
            if (level.f_46441_.m_188503_(100) < starGiftChance(phase)) {
                grantStarGift(level, player);
            }
            return;
        }

        if (roll < odds.blessing + odds.denial) {
            level.m_8767_(ParticleTypes.f_123762_, player.m_20185_(), player.m_20188_() + 0.2D, player.m_20189_(),
                    18, 0.7D, 0.35D, 0.7D, 0.02D);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11937_, SoundSource.PLAYERS, 0.75F, 0.7F);
            player.m_5661_(Component.m_237113_("The stars have denied your application."), true);
            return;
        }

        // Remaining roll: a star strikes the player after a short descent
        FALLING_STARS.put(player.m_20148_(), new FallingStarState(FALLING_STAR_DESCENT));
        player.m_5661_(Component.m_237113_("The stars noticed you."), true);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 0.8F, 1.7F);
    }

    /**
     * Runs for any player with a pending strike. The countdown drops by one per tick; the particle
     * height eases from 16 blocks above the eyes down to eye level, and the hit lands when the
     * counter reaches 0.
     */
    private static void tickFallingStar(ServerLevel level, ServerPlayer player) {
        FallingStarState state = FALLING_STARS.get(player.m_20148_());
        if (state == null) {
            return;
        }
        // A pending strike is removed as soon as m_6084_ is false, so it never lands later.
        if (!player.m_6084_()) {
            FALLING_STARS.remove(player.m_20148_());
            return;
        }

        state.ticks--;
        // Progress goes from 0 to 1 over the descent; with ticks at 10 after the decrement,
        // progress is 0.5 and the particles sit 8 blocks above the eyes. The max(0, ...) keeps the
        // value in range.
        double progress = 1.0D - Math.max(0, state.ticks) / (double) FALLING_STAR_DESCENT;
        double y = player.m_20188_() + 16.0D * (1.0D - progress);
        level.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), y, player.m_20189_(), 4, 0.12D, 0.12D, 0.12D, 0.015D);
        level.m_8767_(ParticleTypes.f_123744_, player.m_20185_(), y + 0.15D, player.m_20189_(), 2, 0.08D, 0.08D, 0.08D, 0.01D);

        if (state.ticks > 0) {
            return;
        }
        FALLING_STARS.remove(player.m_20148_());
        level.m_8767_(ParticleTypes.f_123812_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 36, 1.0D, 1.0D, 1.0D, 0.12D);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0F, 1.45F);
        // Impact deals 6 damage and sets upward velocity to at least 0.55, or the current y plus
        // 0.35 if that is higher.
        player.m_6469_(level.m_269111_().m_269425_(), 6.0F);
        player.m_20254_(2);
        Vec3 motion = player.m_20184_();
        player.m_20334_(motion.f_82479_, Math.max(0.55D, motion.f_82480_ + 0.35D), motion.f_82481_);
        player.f_19864_ = true;
        player.m_5661_(Component.m_237113_("The stars have provided direct feedback."), true);
    }

    /**
     * Gift chance in percent by phase, symmetric around phase 4; phase 4 and any value outside
     * 0..7 fall to the default of 4.
     */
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
     * The 2.5% book check uses a separate float roll and comes first, so the 0..999 bands share
     * the remaining 97.5%. The bands give 1%, 2%, 7%, 7%, 9%, 11% and 18%, with 45% for the last
     * branch.
     */
    private static void grantStarGift(ServerLevel level, ServerPlayer player) {
        int roll = level.f_46441_.m_188503_(1_000);
        ItemStack gift;
        String message;
        if (level.f_46441_.m_188501_() < 0.025F) {
            gift = EnchantedBookItem.m_41161_(new EnchantmentInstance(ModEnchantments.STARWAKE.get(), 1));
            message = "The stars have sent instructions for sailing where there is no sea.";
        } else if (roll < 10) {
            gift = new ItemStack(Items.f_42686_);
            message = "The stars have sent one of their own.";
        } else if (roll < 30) {
            gift = new ItemStack(Items.f_42729_);
            message = "Something from considerably farther away has arrived.";
        } else if (roll < 100) {
            // One of four stacks is chosen uniformly and given a custom name.
            ItemStack[] fish = {new ItemStack(Items.f_42526_), new ItemStack(Items.f_42527_),
                    new ItemStack(Items.f_42529_), new ItemStack(Items.f_42528_)};
            gift = fish[level.f_46441_.m_188503_(fish.length)];
            // Item toString yields the registry path here, which is matched to pick the display name
            // for the chosen fish.
            gift.m_41714_(Component.m_237113_("Space " + switch (gift.m_41720_().toString()) {
                case "cod" -> "Cod";
                case "salmon" -> "Salmon";
                case "pufferfish" -> "Pufferfish";
                default -> "Tropical Fish";
            }));
            message = "The stars have sent you " + gift.m_41786_().getString() + ". Do not ask.";
        } else if (roll < 170) {
            gift = new ItemStack(Items.f_220224_);
            message = "A cold shard answers from somewhere beyond the sky.";
        } else if (roll < 260) {
            gift = new ItemStack(Items.f_42689_);
            gift.m_41714_(Component.m_237113_("Fallen Star Fragment"));
            message = "A tiny fallen star survives the trip.";
        } else if (roll < 370) {
            gift = new ItemStack(Items.f_42584_);
            message = "The night drops something that does not seem local.";
        } else if (roll < 550) {
            // Count is 1 to 4, since the random bound is exclusive.
            gift = new ItemStack(Items.f_151049_, 1 + level.f_46441_.m_188503_(4));
            message = "Starlight crystallizes on the way down.";
        } else {
            // Count is 2 to 6.
            gift = new ItemStack(Items.f_42525_, 2 + level.f_46441_.m_188503_(5));
            message = "A little light falls loose from the sky.";
        }

        // The gift spawns above the player and drifts down
        ItemEntity fallingGift = new ItemEntity(level, player.m_20185_(), player.m_20188_() + 10.0D, player.m_20189_(), gift);
        // Horizontal drift is a random value within ±0.02 on each axis, with a steady downward
        // start of 0.18.
        fallingGift.m_20334_((level.f_46441_.m_188500_() - 0.5D) * 0.04D, -0.18D, (level.f_46441_.m_188500_() - 0.5D) * 0.04D);
        fallingGift.m_32010_(10);
        level.m_7967_(fallingGift);
        level.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20188_() + 8.0D, player.m_20189_(), 22, 0.35D, 1.5D, 0.35D, 0.02D);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.9F, 1.65F);
        player.m_5661_(Component.m_237113_(message), true);
    }

    /**
     * Each row's blessing, denial and strike percentages add up to 100. Blessing falls, and denial
     * and strike rise, as the phase moves toward 4; any other value uses the default row.
     */
    private static StarOdds starOdds(int phase) {
        return switch (phase) {
            case 0 -> new StarOdds(80, 12, 8);
            case 1, 7 -> new StarOdds(72, 17, 11);
            case 2, 6 -> new StarOdds(62, 22, 16);
            case 3, 5 -> new StarOdds(52, 27, 21);
            default -> new StarOdds(40, 32, 28);
        };
    }

    /**
     * Runs every 4 ticks. The reveal radius is 32, 56 or 88 blocks for ranks 1, 2 and 3+, and
     * particles appear only when the cached dig column lies within that radius.
     */
    private static void tickBuriedTreasure(ServerLevel level, ServerPlayer player, int rank) {
        if (player.f_19797_ % 4 != 0) {
            return;
        }
        // The caller only passes a rank above 0, so rank 1 is the lowest case here.
        int radius = switch (Math.min(rank, 3)) {
            case 1 -> 32;
            case 2 -> 56;
            default -> 88;
        };
        long now = level.m_46467_();
        TreasureCache cache = TREASURE_CACHE.get(player.m_20148_());
        // Re-search when the cache expired, the dimension changed or the player moved more than 16 blocks
        if (cache == null || cache.until <= now
                || !cache.dimension.equals(level.m_46472_().m_135782_().toString())
                || cache.origin.m_123331_(player.m_20183_()) > 256D) {
            // radius / 16 + 1 turns the block radius into the search's coarser units, at least 2:
            // 32 gives 3, 56 gives 4, 88 gives 6.
            BlockPos structure = level.m_215011_(StructureTags.f_215886_,
                    player.m_20183_(), Math.max(2, radius / 16 + 1), true);
            BlockPos dig = structure == null ? null : exactTreasureColumn(level, structure);
            // A failed search is cached as a null dig too, so it is not retried for 100 ticks
            // unless the player moves or changes dimension.
            cache = new TreasureCache(player.m_20183_(), dig, level.m_46472_().m_135782_().toString(), now + 100L);
            TREASURE_CACHE.put(player.m_20148_(), cache);
        }
        // Both sides are squared distances, matching m_123331_.
        if (cache.dig == null || cache.dig.m_123331_(player.m_20183_()) > (double) radius * radius) {
            return;
        }

        // Particles go at the surface height of the dig column, not at the depth where the block
        // was found.
        BlockPos surface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, cache.dig);
        double y = surface.m_123342_() + 0.18D;
        double x = surface.m_123341_() + 0.5D;
        double z = surface.m_123343_() + 0.5D;
        // Uses the unclamped rank: 4, 6 or 8 particles for ranks 1 to 3.
        int count = 2 + rank * 2;
        level.m_8767_(DustParticleOptions.f_123656_, x, y, z, count, 0.36D, 0.07D, 0.36D, 0.005D);
        level.m_8767_(ParticleTypes.f_123809_, x, y + 0.15D, z, Math.max(1, rank), 0.35D, 0.08D, 0.35D, 0.02D);
        if (rank >= 3) {
            // Draw an X over the spot
            for (int step = -6; step <= 6; step++) {
                // Thirteen steps give offsets from -0.75 to 0.75 along both diagonals.
                double offset = step / 8.0D;
                level.m_8767_(DustParticleOptions.f_123656_, x + offset, y + 0.16D, z + offset, 1, 0D, 0D, 0D, 0D);
                level.m_8767_(DustParticleOptions.f_123656_, x + offset, y + 0.16D, z - offset, 1, 0D, 0D, 0D, 0D);
            }
        }
    }

    /**
     * Scans a 9 by 9 area of columns around the structure position, each from top to bottom, and
     * returns the first match of the block being looked for. The order is by dx and then dz, so
     * the first hit is not the nearest. If nothing matches, the structure position itself is
     * returned.
     */
    private static BlockPos exactTreasureColumn(ServerLevel level, BlockPos structure) {
        // The lower bound is never below 16, and the upper bound stays 12 blocks above m_5736_()
        // and inside the level.
        int minY = Math.max(level.m_141937_(), 16);
        int maxY = Math.min(level.m_151558_() - 1, level.m_5736_() + 12);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                for (int y = maxY; y >= minY; y--) {
                    cursor.m_122178_(structure.m_123341_() + dx, y, structure.m_123343_() + dz);
                    if (level.m_8055_(cursor).m_60713_(Blocks.f_50087_)) {
                        return cursor.m_7949_();
                    }
                }
            }
        }
        return structure;
    }

    /**
     * Range is measured from the eyes to sight.location(), so a ray that hits nothing reports
     * 128.0m. Rank 2 adds the block coordinates, and rank 3 adds the rounded height difference. An
     * empty result tells tick to show the lock readout instead.
     */
    private static String observationStatus(ServerPlayer player, ItemStack spyglass, Sight sight) {
        StringBuilder out = new StringBuilder();
        int rangefinder = spyglass.getEnchantmentLevel(ModEnchantments.RANGEFINDER.get());
        int appraisal = spyglass.getEnchantmentLevel(ModEnchantments.APPRAISAL.get());
        if (rangefinder > 0) {
            Vec3 hit = sight.location();
            double distance = player.m_146892_().m_82554_(hit);
            out.append(String.format("Range %.1fm", distance));
            if (rangefinder >= 2) {
                BlockPos pos = BlockPos.m_274446_(hit);
                out.append(" @ ").append(pos.m_123341_()).append(" ").append(pos.m_123342_()).append(" ").append(pos.m_123343_());
            }
            if (rangefinder >= 3) {
                out.append(" | ΔY ").append(Math.round(hit.f_82480_ - player.m_20188_()));
            }
        }
        // Appraisal needs an entity in sight; the separator is added only when a range part came
        // first.
        if (appraisal > 0 && sight.entity() != null) {
            if (!out.isEmpty()) {
                out.append(" | ");
            }
            out.append(appraisalText(sight.entity(), appraisal));
        }
        return out.toString();
    }

    /**
     * Builds the name and health line, then adds more fields by type and rank: Animal breeding
     * state, AbstractHorse speed, jump and (at rank 3) temper, armor and tame state at rank 2, and
     * up to three effects at rank 3.
     */
    private static String appraisalText(LivingEntity target, int rank) {
        StringBuilder text = new StringBuilder(target.m_5446_().getString());
        text.append(String.format(" %.1f/%.1f♥", target.m_21223_(), target.m_21233_()));
        if (target instanceof Animal animal) {
            // The breeding age is negative while the animal is a baby, so it is negated for the
            // grow-up countdown and read as a cooldown when positive.
            int breedingAge = animal.m_146764_();
            text.append(animal.m_6162_() ? " | Baby" : " | Adult");
            // The persistent flag is checked first and overrides every other breeding state.
            if (animal.getPersistentData().m_128471_("EnchantaporeumSnipSnip")) {
                text.append(" | Breedable: Not anymore. Snip snip.");
            } else if (animal.m_6162_()) {
                text.append(" | Grows up in ").append(shortTime(-breedingAge));
            } else if (breedingAge > 0) {
                text.append(" | Breeding cooldown ").append(shortTime(breedingAge));
            } else if (!animal.m_6162_()) {
                text.append(animal.m_5957_() ? " | Breedable: Ready" : " | Breedable: Not ready");
            }
        }
        if (target instanceof AbstractHorse horse) {
            // Converts the movement speed attribute to blocks per second
            double blocksPerSecond = horse.m_21133_(Attributes.f_22279_) * 42.16D;
            double jump = horse.m_21133_(Attributes.f_22288_);
            text.append(String.format(" | Speed %.1f b/s | Jump %.2f", blocksPerSecond, jump));
            if (rank >= 3) {
                text.append(" | Temper ").append(horse.m_30624_()).append("/").append(horse.m_7555_());
            }
        }
        if (rank >= 2) {
            text.append(" | Armor ").append(target.m_21230_());
            if (target instanceof TamableAnimal tame) {
                text.append(tame.m_21824_() ? " | Tamed" : " | Wild");
            }
        }
        if (rank >= 3 && !target.m_21220_().isEmpty()) {
            text.append(" | Effects: ");
            int shown = 0;
            for (MobEffectInstance effect : target.m_21220_()) {
                // The post-increment adds a separator before every entry after the first; the
                // check after appending stops after the third.
                if (shown++ > 0) {
                    text.append(", ");
                }
                text.append(effect.m_19544_().m_19482_().getString());
                if (shown >= 3) {
                    break;
                }
            }
        }
        return text.toString();
    }

    /**
     * Rounds up to whole seconds: 1201 ticks gives 61 s, shown as "1m 01s", and 39 ticks gives
     * "2s". A negative input shows "0s".
     */
    private static String shortTime(int ticks) {
        int seconds = Math.max(0, (ticks + 19) / 20);
        int minutes = seconds / 60;
        seconds %= 60;
        return minutes > 0 ? String.format("%dm %02ds", minutes, seconds) : seconds + "s";
    }

    /**
     * Prints the locked target's bearing and distance at most every 10 ticks, and only if the
     * given stack has Target Acquisition. Expired locks, and locks whose entity is no longer a
     * live LivingEntity in this level, are removed.
     */
    private static void showAcquiredDirection(ServerPlayer player, ItemStack heldSpyglass) {
        if (heldSpyglass.m_41619_() || heldSpyglass.getEnchantmentLevel(ModEnchantments.TARGET_ACQUISITION.get()) <= 0
                || !(player.m_9236_() instanceof ServerLevel level) || player.f_19797_ % 10 != 0) {
            return;
        }
        AcquiredTarget acquired = ACQUIRED.get(player.m_20148_());
        if (acquired == null) {
            return;
        }
        if (acquired.until <= level.m_46467_()) {
            ACQUIRED.remove(player.m_20148_());
            return;
        }
        if (!acquired.dimension.equals(level.m_46472_().m_135782_().toString())) {
            player.m_5661_(Component.m_237113_("Target: another dimension"), true);
            return;
        }
        // The lookup is by UUID in the current level only; a different dimension was handled
        // above.
        Entity entity = level.m_8791_(acquired.entityId);
        if (entity instanceof LivingEntity living && living.m_6084_()) {
            double distance = player.m_20270_(living);
            player.m_5661_(Component.m_237113_("Target: " + living.m_5446_().getString()
                    + " | " + cardinalTo(player, living.m_20182_()) + " | " + (int) distance + "m"), true);
        } else {
            ACQUIRED.remove(player.m_20148_());
        }
    }

    /**
     * Returns the state after counting this tick, so the first tick on a new target gives 1. With
     * Spotter rank 3, the effect is applied on the 12th consecutive tick.
     */
    private static FocusState advanceFocus(Map<UUID, FocusState> states, UUID owner, LivingEntity target) {
        FocusState state = states.get(owner);
        if (state == null || !state.target.equals(target.m_20148_())) {
            state = new FocusState(target.m_20148_(), 0);
            states.put(owner, state);
        }
        state.ticks++;
        return state;
    }

    /**
     * Casts a block ray from the eyes along the look vector, ignoring fluids, then looks for a
     * living entity only up to the block hit. The location prefers the entity hit, then the block
     * hit, then the ray end.
     */
    private static Sight sight(ServerLevel level, ServerPlayer player, double range) {
        Vec3 start = player.m_146892_();
        Vec3 direction = player.m_20252_(1.0F);
        Vec3 end = start.m_82549_(direction.m_82490_(range));
        BlockHitResult block = level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Entities behind the first blocking block are not visible
        double maximum = block.m_6662_() == HitResult.Type.MISS ? range * range : start.m_82557_(block.m_82450_());
        // The search box is the player's box swept along the full ray and grown by 1 block on each
        // side, so the entity search covers the whole line of sight.
        AABB search = player.m_20191_().m_82369_(direction.m_82490_(range)).m_82400_(1.0D);
        EntityHitResult entityHit = ProjectileUtil.m_37287_(player, start, end, search,
                candidate -> candidate instanceof LivingEntity livingCandidate && livingCandidate.m_6084_()
                        && candidate != player && !candidate.m_5833_(), maximum);
        LivingEntity entity = entityHit != null && entityHit.m_82443_() instanceof LivingEntity living
                ? living : null;
        Vec3 location = entityHit != null ? entityHit.m_82450_() : block.m_6662_() == HitResult.Type.MISS ? end : block.m_82450_();
        return new Sight(entity, block, location);
    }

    /**
     * Returns the stack from m_21211_ only when m_150108_ is true and the stack matches the item
     * checked; otherwise it returns the shared empty stack that tick tests for.
     */
    private static ItemStack scopingSpyglass(ServerPlayer player) {
        if (!player.m_150108_()) {
            return ItemStack.f_41583_;
        }
        ItemStack use = player.m_21211_();
        return use.m_150930_(Items.f_151059_) ? use : ItemStack.f_41583_;
    }

    /**
     * Checks m_21205_ before m_21206_, so the first matching stack wins when both match.
     */
    private static ItemStack spyglassInHands(Player player) {
        if (player.m_21205_().m_150930_(Items.f_151059_)) {
            return player.m_21205_();
        }
        if (player.m_21206_().m_150930_(Items.f_151059_)) {
            return player.m_21206_();
        }
        return ItemStack.f_41583_;
    }

    private static String cardinalTo(Player player, Vec3 target) {
        double dx = target.f_82479_ - player.m_20185_();
        double dz = target.f_82481_ - player.m_20189_();
        // Bearing measured from south, matching Minecraft's yaw convention
        double degrees = Math.toDegrees(Math.atan2(-dx, dz));
        if (degrees < 0) {
            degrees += 360.0D;
        }
        String[] dirs = {"S", "SW", "W", "NW", "N", "NE", "E", "SE"};
        // Rounding to the nearest 45° sector and wrapping with floorMod sends anything from 337.5°
        // upward back to "S".
        return dirs[Math.floorMod((int) Math.round(degrees / 45.0D), 8)];
    }

    /**
     * Clears all six maps for the departing player; the Starstruck cooldown in persistent data is
     * left as it is.
     */
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().m_20148_();
        SPOTTER_FOCUS.remove(id);
        TARGET_FOCUS.remove(id);
        ACQUIRED.remove(id);
        STAR_FOCUS.remove(id);
        FALLING_STARS.remove(id);
        TREASURE_CACHE.remove(id);
    }

    /**
     * entity is null when no living entity was hit; block is always present, even on a miss.
     */
    private record Sight(LivingEntity entity, BlockHitResult block, Vec3 location) {
    }

    /**
     * ticks is mutable, so advanceFocus updates the stored state in place.
     */
    private static final class FocusState {
        private final UUID target;
        private int ticks;

        private FocusState(UUID target, int ticks) {
            this.target = target;
            this.ticks = ticks;
        }
    }

    /**
     * dimension holds the level key's location as a string, compared by equals.
     */
    private record AcquiredTarget(UUID entityId, String dimension, long until) {
    }

    /**
     * Percentages of a 0..99 roll; strike is never read, because it is whatever remains after
     * blessing and denial.
     */
    private record StarOdds(int blessing, int denial, int strike) {
    }

    private static final class FallingStarState {
        private int ticks;

        private FallingStarState(int ticks) {
            this.ticks = ticks;
        }
    }

    /**
     * origin is where the search was made, used for the 16-block movement check; dig may be null
     * when no structure was found.
     */
    private record TreasureCache(BlockPos origin, BlockPos dig, String dimension, long until) {
    }
}
