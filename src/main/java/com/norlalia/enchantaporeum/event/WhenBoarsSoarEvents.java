/*
 * Runs a flight-and-boost mechanic for a pig ridden by a player holding an enchanted control item,
 * keeping all per-pig state as keys in the pig's persistent data so it follows the pig. Input
 * entry points toggle flight or fire boosts. Each has a client-side twin that applies the same
 * change locally, and a server version that also charges the item, plays effects and sends status
 * text through ModNetwork. riderTick then recharges, drains, steers and counts down boosts every
 * player tick, while finishClientFlightMovement adds client collision checks that can abort a fast
 * flight. Flight ends through stopFlying, which arms a one-shot fall cancel, or exhaustFlight,
 * which does not; a chance-gated trade offers the enchantment as a book.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.network.ModNetwork;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WhenBoarsSoarEvents {
    /**
     * Keys in the pig's persistent CompoundTag. FLYING is the mode flag, TAKEOFF_TICKS and
     * BOOST_TICKS are countdowns, BOOST_STACKS counts chained boosts, BOOST_READY holds a game
     * time, and the two SAFE_LANDING keys arm and time the one-shot fall cancel.
     */
    private static final String FLYING = "enchantaporeum:when_boars_soar_flying";
    private static final String TAKEOFF_TICKS = "enchantaporeum:when_boars_soar_takeoff_ticks";
    private static final String BOOST_TICKS = "enchantaporeum:when_boars_soar_boost_ticks";
    private static final String BOOST_STACKS = "enchantaporeum:when_boars_soar_boost_stacks";
    private static final String BOOST_READY = "enchantaporeum:when_boars_soar_boost_ready";
    private static final String FLIGHT_ENERGY = "enchantaporeum:when_boars_soar_flight_energy";
    private static final String SAFE_LANDING = "enchantaporeum:when_boars_soar_safe_landing";
    private static final String SAFE_LANDING_GROUND_TICKS = "enchantaporeum:when_boars_soar_safe_landing_ground_ticks";
    /**
     * Energy budget in points: a full 480 lasts 480 ticks of plain flight at NORMAL_FLIGHT_DRAIN,
     * takeoff needs at least 120, and grounded recharge at 4 per tick refills from 0 in 120 ticks.
     */
    public static final int MAX_FLIGHT_ENERGY = 480;
    private static final int MIN_TAKEOFF_ENERGY = 120;
    /**
     * A boost click costs 60 on the ground but only 12 in the air; airborne boosts also pay the
     * higher per-tick drain below.
     */
    private static final int GROUND_BOOST_COST = 60;
    private static final int GROUND_RECHARGE_PER_TICK = 4;
    private static final int NORMAL_FLIGHT_DRAIN = 1;
    private static final int BOOSTED_FLIGHT_DRAIN = 3;
    /**
     * Velocity magnitudes in blocks per tick. Boost speed grows with stacks: air is 0.90 + 0.22 ×
     * (stacks − 1) and ground is 0.78 + 0.14 × (stacks − 1), so at the 6-stack cap they reach 2.00
     * and 1.48.
     */
    private static final double GROUND_BOOST_SPEED = 0.78;
    private static final double FLIGHT_SPEED = 0.56;
    private static final double FLIGHT_BOOST_SPEED = 0.90;
    private static final int MAX_BOOST_STACKS = 6;
    private static final double AIR_SPEED_PER_EXTRA_STACK = 0.22;
    private static final double GROUND_SPEED_PER_EXTRA_STACK = 0.14;
    private static final int AIR_BOOST_CLICK_COST = 12;
    /**
     * Thresholds for the client crash test: horizontal speed of at least 0.82, vertical speed of
     * −0.62 or below, or total speed of at least 0.82 each count as dangerous. The radius sizes
     * the explosion in activateCrash.
     */
    private static final double CRASH_HORIZONTAL_SPEED = 0.82;
    private static final double CRASH_DOWN_SPEED = 0.62;
    private static final float CRASH_EXPLOSION_RADIUS = 2.8F;

    private WhenBoarsSoarEvents() {
    }

    /**
     * Adds a chance-gated book offer to the level-5 trade list of profession f_35590_, only while
     * the feature is enabled.
     */
    @SubscribeEvent
    public static void farmerTrade(VillagerTradesEvent event) {
        if (!Config.isEnabled("when_boars_soar")) return;
        if (event.getType() != VillagerProfession.f_35590_) return;
        // The lambda runs each time a trader rolls this listing; it returns null (no offer) unless
        // m_188501_ comes in below 0.15F, and otherwise builds a level-1 WHEN_BOARS_SOAR book.
        event.getTrades().get(5).add((trader, random) -> {
            if (random.m_188501_() >= 0.15F) return null;
            ItemStack book = EnchantedBookItem.m_41161_(new EnchantmentInstance(ModEnchantments.WHEN_BOARS_SOAR.get(), 1));
            // The price is 30 plus m_188503_(9) of the first item and 8 of the second; the offer
            // allows one use, grants 30 villager xp and has price multiplier 0.2.
            return new MerchantOffer(new ItemStack(Items.f_42616_, 30 + random.m_188503_(9)), new ItemStack(Items.f_42677_, 8), book, 1, 30, 0.2F);
        });
    }

    /**
     * Client-side version of the toggle. It proceeds only on the client, with a Pig from m_20202_
     * and a held control item. It makes the same on/off decision as activateFlightToggle but
     * passes effects=false, so it sends nothing, plays nothing and charges no item use.
     */
    public static void toggleClientFlight(Player rider) {
        if (!rider.m_9236_().m_5776_()) return;
        if (!(rider.m_20202_() instanceof Pig pig)) return;
        ItemStack control = controlFor(rider);
        if (control.m_41619_()) return;
        // The new state is the inverse of the stored flag, so a pig with no FLYING key reads as
        // grounded and the call turns flight on.
        boolean turningOn = !pig.getPersistentData().m_128471_(FLYING);
        // Takeoff is refused below 120 energy, while turning flight off is allowed at any energy.
        if (turningOn && flightEnergy(pig) < MIN_TAKEOFF_ENERGY) return;
        setFlyingState(pig, rider, turningOn, false);
    }

    /**
     * Server entry point for the toggle; beyond the client checks it requires the flight saddle,
     * and a refused takeoff sends a RECHARGING message carrying meterFill.
     */
    public static void activateFlightToggle(ServerPlayer rider) {
        if (!(rider.m_20202_() instanceof Pig pig)) return;
        if (!hasFlightSaddle(pig)) return;
        ItemStack control = controlFor(rider);
        if (control.m_41619_()) return;

        boolean turningOn = !pig.getPersistentData().m_128471_(FLYING);
        if (turningOn && flightEnergy(pig) < MIN_TAKEOFF_ENERGY) {
            ModNetwork.sendCooldown(rider, "When Pigs Fly  RECHARGING", meterFill(pig), false);
            return;
        }

        // Every successful toggle, on or off, charges one use of the control item through
        // m_41622_; the refused-takeoff path returns before this.
        setFlyingState(pig, rider, turningOn, true);
        // The hand is OFF_HAND only when the m_21206_ stack is the very instance controlFor
        // returned, matching controlFor's check order.
        InteractionHand hand = rider.m_21206_() == control ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        control.m_41622_(1, rider, player -> player.m_21190_(hand));
    }

    /**
     * Turning on sets FLYING, drops any pending safe landing, starts a 14-tick takeoff window,
     * removes f_19591_, sets m_20242_ and launches the pig along the look. Turning off delegates
     * to stopFlying. Sound, particles and text need both effects and a ServerPlayer rider.
     */
    private static void setFlyingState(Pig pig, Player rider, boolean flying, boolean effects) {
        CompoundTag data = pig.getPersistentData();
        if (flying) {
            data.m_128379_(FLYING, true);
            data.m_128473_(SAFE_LANDING);
            data.m_128473_(SAFE_LANDING_GROUND_TICKS);
            // For the first takeoff ticks the pig keeps a minimum upward lift.
            data.m_128405_(TAKEOFF_TICKS, 14);
            pig.m_21195_(MobEffects.f_19591_);
            pig.m_20242_(true);
            pig.f_19789_ = 0.0F;
            Vec3 look = safeLook(rider);
            // The look is normalised, so its Y times 0.56 never exceeds 0.56. The launch is
            // therefore always exactly 0.58 upward, whether the rider looks level or straight up.
            pig.m_20334_(look.f_82479_ * FLIGHT_SPEED, Math.max(0.58D, look.f_82480_ * FLIGHT_SPEED), look.f_82481_ * FLIGHT_SPEED);
            pig.f_19812_ = true;
            if (effects && rider instanceof ServerPlayer serverPlayer) {
                ModNetwork.sendCooldown(serverPlayer, "When Pigs Fly  FLIGHT ON | LEFT CLICK: BOOST | RIGHT CLICK: LAND", 12, false);
                serverPlayer.m_284548_().m_5594_(null, pig.m_20183_(), SoundEvents.f_12230_, SoundSource.NEUTRAL, 0.9F, 1.35F);
                serverPlayer.m_284548_().m_8767_(ParticleTypes.f_123796_, pig.m_20185_(), pig.m_20186_() + 0.2D, pig.m_20189_(), 18, 0.42D, 0.12D, 0.42D, 0.055D);
            }
        } else {
            stopFlying(pig, effects);
            if (effects && rider instanceof ServerPlayer serverPlayer) ModNetwork.sendCooldown(serverPlayer, "When Pigs Fly  FLIGHT OFF | LEFT CLICK: BOOST", 0, true);
        }
    }

    /**
     * Fires on right-click with a control item while on a pig. The event is cancelled with SUCCESS
     * on both sides before the saddle check, so the item's normal use is blocked even without an
     * enchanted saddle. Only the server goes on to activateFlightToggle.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void toggleFlight(PlayerInteractEvent.RightClickItem event) {
        if (!Config.isEnabled("when_boars_soar")) return;
        Player rider = event.getEntity();
        ItemStack control = event.getItemStack();
        if (!isControl(control)) return;
        if (!(rider.m_20202_() instanceof Pig pig)) return;

        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (event.getLevel().m_5776_()) return;
        if (!(rider instanceof ServerPlayer serverPlayer) || !hasFlightSaddle(pig)) return;

        activateFlightToggle(serverPlayer);
    }

    /**
     * Client-side twin of activateBoost. It applies the same cooldown, cost, stack and velocity
     * steps locally, without the saddle check, item charge, particles, sound or message. Keep both
     * in step when changing boost rules.
     */
    public static void activateClientBoost(Player rider) {
        if (!rider.m_9236_().m_5776_()) return;
        if (!(rider.m_20202_() instanceof Pig pig)) return;
        ItemStack control = controlFor(rider);
        if (control.m_41619_()) return;

        CompoundTag data = pig.getPersistentData();
        long now = rider.m_9236_().m_46467_();
        // A missing BOOST_READY reads as 0, so the first boost always passes this gate; each
        // accepted boost pushes it 3 ticks ahead.
        if (now < data.m_128454_(BOOST_READY)) return;

        boolean flying = data.m_128471_(FLYING);
        int energy = flightEnergy(pig);
        int clickCost = flying ? AIR_BOOST_CLICK_COST : GROUND_BOOST_COST;
        if (energy < clickCost) return;
        setFlightEnergy(pig, energy - clickCost);

        // Each accepted click adds a stack, up to 6. Stacks reset only when BOOST_TICKS runs out
        // in riderTick, so clicks within 30 ticks (air) or 36 (ground) of each other keep
        // building: four quick air clicks give 0.90 + 0.66 = 1.56.
        int stacks = Mth.m_14045_(data.m_128451_(BOOST_STACKS) + 1, 1, MAX_BOOST_STACKS);
        data.m_128405_(BOOST_STACKS, stacks);
        data.m_128405_(BOOST_TICKS, flying ? 30 : 36);
        data.m_128356_(BOOST_READY, now + 3L);

        Vec3 look = safeLook(rider);
        // In the air the whole velocity becomes the look times the boost speed. On the ground only
        // the horizontal part is set along flatLook and the current vertical speed is kept, so a
        // ground boost neither lifts nor drops the pig.
        if (flying) {
            double speed = airBoostSpeed(stacks);
            pig.m_20242_(true);
            pig.m_20256_(look.m_82490_(speed));
        } else {
            double speed = groundBoostSpeed(stacks);
            Vec3 flat = flatLook(rider);
            Vec3 current = pig.m_20184_();
            pig.m_20334_(flat.f_82479_ * speed, current.f_82480_, flat.f_82481_ * speed);
        }
        pig.f_19812_ = true;
    }

    /**
     * Server boost handler, also requiring the flight saddle. After the shared cost and velocity
     * steps it charges one item use, puts particles behind the pig, plays a sound pitched 1.65 in
     * the air or 1.25 on the ground, and sends a status line.
     */
    public static void activateBoost(ServerPlayer rider) {
        if (!(rider.m_20202_() instanceof Pig pig)) return;
        if (!hasFlightSaddle(pig)) return;
        ItemStack control = controlFor(rider);
        if (control.m_41619_()) return;

        ServerLevel level = rider.m_284548_();
        CompoundTag data = pig.getPersistentData();
        long now = level.m_46467_();
        if (now < data.m_128454_(BOOST_READY)) return;

        boolean flying = data.m_128471_(FLYING);
        int energy = flightEnergy(pig);
        int clickCost = flying ? AIR_BOOST_CLICK_COST : GROUND_BOOST_COST;
        // A short tank ignores the click without feedback: 59 energy on the ground or 11 in the
        // air is too little.
        if (energy < clickCost) return;
        setFlightEnergy(pig, energy - clickCost);

        int stacks = Mth.m_14045_(data.m_128451_(BOOST_STACKS) + 1, 1, MAX_BOOST_STACKS);
        data.m_128405_(BOOST_STACKS, stacks);
        data.m_128405_(BOOST_TICKS, flying ? 30 : 36);
        data.m_128356_(BOOST_READY, now + 3L);

        Vec3 look = safeLook(rider);
        if (flying) {
            double speed = airBoostSpeed(stacks);
            pig.m_20242_(true);
            pig.m_20256_(look.m_82490_(speed));
        } else {
            double speed = groundBoostSpeed(stacks);
            Vec3 flat = flatLook(rider);
            Vec3 current = pig.m_20184_();
            pig.m_20334_(flat.f_82479_ * speed, current.f_82480_, flat.f_82481_ * speed);
        }
        pig.f_19812_ = true;

        InteractionHand hand = rider.m_21206_() == control ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        control.m_41622_(1, rider, player -> player.m_21190_(hand));
        // Particles start 0.55 blocks behind the pig along the horizontal part of the look.
        level.m_8767_(ParticleTypes.f_123796_, pig.m_20185_() - look.f_82479_ * 0.55D, pig.m_20186_() + 0.18D, pig.m_20189_() - look.f_82481_ * 0.55D, 14, 0.30D, 0.12D, 0.30D, 0.075D);
        level.m_5594_(null, pig.m_20183_(), SoundEvents.f_12233_, SoundSource.NEUTRAL, 0.85F, flying ? 1.65F : 1.25F);
        ModNetwork.sendCooldown(rider, flying ? "When Boars Soar  AIR BOOST" : "When Pigs Fly  BOOST", 12, false);
    }

    /**
     * Per-player tick at END phase on both logical sides; only the server spawns effects. Recharge
     * and safe-landing bookkeeping run for any pig rider first, then the method stops unless
     * flying or boosting. The boost countdown runs last, so a boost set to 30 drives for 30 ticks.
     */
    @SubscribeEvent
    public static void riderTick(TickEvent.PlayerTickEvent event) {
        if (!Config.isEnabled("when_boars_soar")) return;
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player.m_20202_() instanceof Pig pig)) return;
        Player rider = event.player;
        CompoundTag data = pig.getPersistentData();
        int energy = flightEnergy(pig);
        boolean flying = data.m_128471_(FLYING);
        int boostTicks = data.m_128451_(BOOST_TICKS);

        // Recharge requires being grounded, not flying, not boosting and below max: +4 per tick up
        // to 480, so 100 energy reaches the 120 takeoff minimum after 5 ticks.
        if (!flying && boostTicks <= 0 && pig.m_20096_() && energy < MAX_FLIGHT_ENERGY) {
            setFlightEnergy(pig, Math.min(MAX_FLIGHT_ENERGY, energy + GROUND_RECHARGE_PER_TICK));
            energy = flightEnergy(pig);
        }

        // A pending safe landing keeps f_19789_ at 0 each tick and expires after 5 consecutive
        // grounded ticks. Any airborne tick resets the count, so a bounce restarts it; until
        // expiry safeLandingFall can still cancel one fall.
        if (!flying && data.m_128471_(SAFE_LANDING)) {
            pig.f_19789_ = 0.0F;
            if (pig.m_20096_()) {
                int groundedTicks = data.m_128451_(SAFE_LANDING_GROUND_TICKS) + 1;
                if (groundedTicks >= 5) {
                    data.m_128473_(SAFE_LANDING);
                    data.m_128473_(SAFE_LANDING_GROUND_TICKS);
                } else {
                    data.m_128405_(SAFE_LANDING_GROUND_TICKS, groundedTicks);
                }
            } else {
                data.m_128473_(SAFE_LANDING_GROUND_TICKS);
            }
        }

        if (!flying && boostTicks <= 0) return;

        ItemStack control = controlFor(rider);
        boolean clientSide = rider.m_9236_().m_5776_();
        // Without a control item, boosts and flight end here. The saddle check runs only on the
        // server, so the client ends flight here only for a missing item; ending goes through
        // stopFlying and arms a safe landing.
        if (control.m_41619_() || (!clientSide && !hasFlightSaddle(pig))) {
            data.m_128473_(BOOST_TICKS);
            data.m_128473_(BOOST_STACKS);
            if (flying) stopFlying(pig, !clientSide);
            return;
        }

        // Particles and sounds are only spawned on the server.
        boolean serverSide = rider.m_9236_() instanceof ServerLevel;
        ServerLevel server = serverSide ? (ServerLevel) rider.m_9236_() : null;

        if (flying) {
            // Drain is 1 per tick unboosted, else 3 plus one per stack above the first: 1 stack
            // costs 3, 6 stacks cost 8, so a full 480 tank lasts 60 ticks at the cap.
            int boostStacksForDrain = boostTicks > 0 ? Math.max(1, data.m_128451_(BOOST_STACKS)) : 0;
            int drain = boostTicks > 0 ? BOOSTED_FLIGHT_DRAIN + Math.max(0, boostStacksForDrain - 1) : NORMAL_FLIGHT_DRAIN;
            energy = Math.max(0, energy - drain);
            setFlightEnergy(pig, energy);
            // Running dry uses exhaustFlight, which unlike stopFlying arms no safe landing and
            // adds no f_19591_, so the landing fall is not cancelled.
            if (energy <= 0) {
                exhaustFlight(pig, !clientSide);
                if (!clientSide && rider instanceof ServerPlayer serverPlayer) {
                    ModNetwork.sendCooldown(serverPlayer, "When Pigs Fly  EMPTY - BRACE FOR LANDING", 0, false);
                }
                return;
            }

            Vec3 look = safeLook(rider);
            int boostStacks = boostTicks > 0 ? Math.max(1, data.m_128451_(BOOST_STACKS)) : 0;
            double speed = boostTicks > 0 ? airBoostSpeed(boostStacks) : FLIGHT_SPEED;
            double y = look.f_82480_ * speed;
            // TAKEOFF_TICKS counts down once per flying tick from 14 and is removed at 1 rather
            // than stored as 0.
            int takeoffTicks = data.m_128451_(TAKEOFF_TICKS);
            if (takeoffTicks > 0) {
                // Keep a minimum upward lift while taking off.
                y = Math.max(0.42D, y);
                if (takeoffTicks == 1) {
                    data.m_128473_(TAKEOFF_TICKS);
                } else {
                    data.m_128405_(TAKEOFF_TICKS, takeoffTicks - 1);
                }
            }

            // Drive the pig directly along the rider's look direction.
            pig.m_20242_(true);
            pig.m_20334_(look.f_82479_ * speed, y, look.f_82481_ * speed);
            pig.m_146922_(rider.m_146908_());
            pig.f_19859_ = pig.m_146908_();
            // Pig pitch follows 55% of the rider's, clamped to ±45: a rider pitch of 90 gives
            // 49.5, clamped to 45.
            pig.m_146926_(Mth.m_14036_(rider.m_146909_() * 0.55F, -45.0F, 45.0F));
            pig.f_19789_ = 0.0F;
            pig.f_19812_ = true;

            // Trail particles come when f_19797_ is a multiple of 6 (5 per burst while boosting, 2
            // otherwise) and a soft sound at multiples of 30; server is null on the client, so
            // neither runs there.
            if (server != null && pig.f_19797_ % 6 == 0) {
                server.m_8767_(boostTicks > 0 ? ParticleTypes.f_123796_ : ParticleTypes.f_123759_, pig.m_20185_() - look.f_82479_ * 0.55D, pig.m_20186_() + 0.18D, pig.m_20189_() - look.f_82481_ * 0.55D, boostTicks > 0 ? 5 : 2, 0.28D, 0.08D, 0.28D, 0.030D);
            }
            if (server != null && pig.f_19797_ % 30 == 0) {
                server.m_5594_(null, pig.m_20183_(), SoundEvents.f_12230_, SoundSource.NEUTRAL, 0.35F, 1.70F);
            }
        } else if (boostTicks > 0) {
            Vec3 flat = flatLook(rider);
            Vec3 current = pig.m_20184_();
            int boostStacks = Math.max(1, data.m_128451_(BOOST_STACKS));
            double speed = groundBoostSpeed(boostStacks);
            pig.m_20334_(flat.f_82479_ * speed, current.f_82480_, flat.f_82481_ * speed);
            pig.m_146922_(rider.m_146908_());
            pig.f_19859_ = pig.m_146908_();
            pig.f_19812_ = true;
            if (server != null && pig.f_19797_ % 4 == 0) {
                server.m_8767_(ParticleTypes.f_123796_, pig.m_20185_() - flat.f_82479_ * 0.70D, pig.m_20186_() + 0.08D, pig.m_20189_() - flat.f_82481_ * 0.70D, 3, 0.28D, 0.05D, 0.28D, 0.025D);
            }
        }

        // Reaching 1 clears both BOOST_TICKS and BOOST_STACKS, which is what ends a stack chain.
        if (boostTicks > 0) {
            if (boostTicks == 1) {
                data.m_128473_(BOOST_TICKS);
                data.m_128473_(BOOST_STACKS);
            } else {
                data.m_128405_(BOOST_TICKS, boostTicks - 1);
            }
        }
    }

    /**
     * Server crash action, only while FLYING with saddle and control item. It clears every flight
     * key, empties energy and turns m_20242_ off. It then makes a 2.8-radius MOB explosion 0.45
     * above the pig, with the pig as source, and calls m_6074_ if m_6084_ is still true.
     */
    public static void activateCrash(ServerPlayer rider) {
        if (!(rider.m_20202_() instanceof Pig pig)) return;
        if (!hasFlightSaddle(pig)) return;
        ItemStack control = controlFor(rider);
        if (control.m_41619_()) return;
        CompoundTag data = pig.getPersistentData();
        if (!data.m_128471_(FLYING)) return;

        data.m_128473_(FLYING);
        data.m_128473_(TAKEOFF_TICKS);
        data.m_128473_(BOOST_TICKS);
        data.m_128473_(BOOST_STACKS);
        data.m_128473_(SAFE_LANDING);
        data.m_128473_(SAFE_LANDING_GROUND_TICKS);
        // With energy at 0 the pig must recharge on the ground to 120 before the next takeoff.
        setFlightEnergy(pig, 0);
        pig.m_20242_(false);
        pig.f_19812_ = true;
        ServerLevel level = rider.m_284548_();
        level.m_254849_(pig, pig.m_20185_(), pig.m_20186_() + 0.45D, pig.m_20189_(), CRASH_EXPLOSION_RADIUS, Level.ExplosionInteraction.MOB);
        if (pig.m_6084_()) pig.m_6074_();
    }

    /**
     * Client-only step for a flying pig with a held control item. It recomputes vertical speed
     * from pitch and can abort a fast boosted flight headed into a block. Otherwise it moves the
     * pig vertically through m_6478_ and keeps the horizontal velocity that riderTick set.
     */
    public static void finishClientFlightMovement(Player rider) {
        if (!rider.m_9236_().m_5776_()) return;
        if (!(rider.m_20202_() instanceof Pig pig)) return;
        CompoundTag data = pig.getPersistentData();
        if (!data.m_128471_(FLYING) || controlFor(rider).m_41619_()) return;

        if (flightEnergy(pig) <= 0) {
            // Out of energy: end the flight on the client without effects.
            exhaustFlight(pig, false);
            return;
        }

        int boostTicks = data.m_128451_(BOOST_TICKS);
        int boostStacks = boostTicks > 0 ? Math.max(1, data.m_128451_(BOOST_STACKS)) : 0;
        double speed = boostTicks > 0 ? airBoostSpeed(boostStacks) : FLIGHT_SPEED;
        // Vertical = −sin(pitch) × speed, with pitch clamped to ±89.9: pitch 30 at 0.56 gives
        // −0.28, pitch −30 gives +0.28. During takeoff it is raised to at least 0.30, lower than
        // the server's 0.42 floor.
        double pitchRadians = Math.toRadians(Mth.m_14036_(rider.m_146909_(), -89.9F, 89.9F));
        double vertical = -Math.sin(pitchRadians) * speed;
        if (data.m_128451_(TAKEOFF_TICKS) > 0) {
            vertical = Math.max(vertical, 0.30D);
        }

        Vec3 look = safeLook(rider);
        // Check the whole commanded movement for collisions, step by step.
        Vec3 commandedMotion = new Vec3(look.f_82479_ * speed, vertical, look.f_82481_ * speed);
        // The sweep runs only while boosting and at dangerous speed; it tests the pig's box along
        // the full commanded motion.
        if (boostTicks > 0) {
            double horizontalCommand = Math.sqrt(commandedMotion.f_82479_ * commandedMotion.f_82479_ + commandedMotion.f_82481_ * commandedMotion.f_82481_);
            boolean dangerousSpeed = horizontalCommand >= CRASH_HORIZONTAL_SPEED
                    || vertical <= -CRASH_DOWN_SPEED
                    || commandedMotion.m_82553_() >= CRASH_HORIZONTAL_SPEED;
            if (dangerousSpeed && wouldCollideAlong(pig, commandedMotion)) {
                // On a predicted hit the client clears its local flight keys and sends
                // sendSwordTechnique(9); it leaves energy unchanged and causes no explosion
                // itself.
                data.m_128473_(FLYING);
                data.m_128473_(TAKEOFF_TICKS);
                data.m_128473_(BOOST_TICKS);
                data.m_128473_(BOOST_STACKS);
                data.m_128473_(SAFE_LANDING);
                data.m_128473_(SAFE_LANDING_GROUND_TICKS);
                pig.m_20242_(false);
                pig.f_19812_ = true;
                ModNetwork.sendSwordTechnique(9);
                return;
            }
        }

        // Vertical moves below 0.001 are skipped, and the stored vertical velocity is overwritten
        // with the commanded value either way.
        if (Math.abs(vertical) > 0.001D) {
            pig.m_6478_(MoverType.SELF, new Vec3(0.0D, vertical, 0.0D));
        }
        Vec3 movement = pig.m_20184_();
        pig.m_20242_(true);
        pig.m_20334_(movement.f_82479_, vertical, movement.f_82481_);
        pig.f_19789_ = 0.0F;
        pig.f_19812_ = true;
    }

    /**
     * Reads stored energy clamped to 0..480. A pig without the key is initialised to 480 and
     * reported full, so this getter can write.
     */
    public static int flightEnergy(Pig pig) {
        CompoundTag data = pig.getPersistentData();
        if (!data.m_128441_(FLIGHT_ENERGY)) {
            data.m_128405_(FLIGHT_ENERGY, MAX_FLIGHT_ENERGY);
            return MAX_FLIGHT_ENERGY;
        }
        return Mth.m_14045_(data.m_128451_(FLIGHT_ENERGY), 0, MAX_FLIGHT_ENERGY);
    }

    public static boolean isFlying(Pig pig) {
        return pig.getPersistentData().m_128471_(FLYING);
    }

    public static boolean isBoosting(Pig pig) {
        return pig.getPersistentData().m_128451_(BOOST_TICKS) > 0;
    }

    public static boolean hasPigControl(Player player) {
        return !controlFor(player).m_41619_();
    }

    private static void setFlightEnergy(Pig pig, int energy) {
        pig.getPersistentData().m_128405_(FLIGHT_ENERGY, Mth.m_14045_(energy, 0, MAX_FLIGHT_ENERGY));
    }

    /**
     * Maps energy onto a 0..12 gauge: 120 energy gives round(0.25 × 12) = 3, and 480 gives 12.
     */
    private static int meterFill(Pig pig) {
        return Mth.m_14045_(Math.round((flightEnergy(pig) / (float) MAX_FLIGHT_ENERGY) * 12.0F), 0, 12);
    }

    /**
     * Checks m_21205_ before m_21206_ and returns the first control item, else f_41583_; callers
     * test the result with m_41619_.
     */
    private static ItemStack controlFor(Player player) {
        if (isControl(player.m_21205_())) return player.m_21205_();
        if (isControl(player.m_21206_())) return player.m_21206_();
        return ItemStack.f_41583_;
    }

    /**
     * A control item is an f_42684_ stack carrying WHEN_BOARS_SOAR at any level.
     */
    private static boolean isControl(ItemStack stack) {
        return stack.m_150930_(Items.f_42684_) && stack.getEnchantmentLevel(ModEnchantments.WHEN_BOARS_SOAR.get()) > 0;
    }

    /**
     * The saddle comes from SaddleEnchantmentEvents.saddleStack and must carry WHEN_PIGS_FLY.
     */
    private static boolean hasFlightSaddle(Pig pig) {
        return SaddleEnchantmentEvents.saddleStack(pig).getEnchantmentLevel(ModEnchantments.WHEN_PIGS_FLY.get()) > 0;
    }

    /**
     * Splits the motion into Mth.m_14165_(distance / 0.25) equal steps, at least 1. It shifts the
     * pig's box, adjusted by m_165897_, to each cumulative offset and reports a hit at the first
     * where m_45756_ returns false. Motions under 0.001 never collide.
     */
    private static boolean wouldCollideAlong(Pig pig, Vec3 motion) {
        double distance = motion.m_82553_();
        if (distance < 0.001D) return false;
        int steps = Math.max(1, Mth.m_14165_(distance / 0.25D));
        Vec3 step = motion.m_82490_(1.0D / steps);
        AABB box = pig.m_20191_().m_165897_(0.035D, 0.025D, 0.035D);
        for (int i = 1; i <= steps; i++) {
            AABB test = box.m_82383_(step.m_82490_(i));
            if (!pig.m_9236_().m_45756_(pig, test)) return true;
        }
        return false;
    }

    /**
     * Stacks are clamped to 1..6 first, so 0 gives 0.90 and a value of 9 gives 2.00.
     */
    private static double airBoostSpeed(int stacks) {
        return FLIGHT_BOOST_SPEED + AIR_SPEED_PER_EXTRA_STACK * (Mth.m_14045_(stacks, 1, MAX_BOOST_STACKS) - 1);
    }

    private static double groundBoostSpeed(int stacks) {
        return GROUND_BOOST_SPEED + GROUND_SPEED_PER_EXTRA_STACK * (Mth.m_14045_(stacks, 1, MAX_BOOST_STACKS) - 1);
    }

    /**
     * A near-zero look (squared length below 0.0001) falls back to (0, 0, 1), so speeds never
     * multiply a zero vector.
     */
    private static Vec3 safeLook(Player rider) {
        Vec3 look = rider.m_20154_();
        return look.m_82556_() < 0.0001D ? new Vec3(0.0D, 0.0D, 1.0D) : look.m_82541_();
    }

    /**
     * Looking straight up or down leaves no horizontal part, so the direction is rebuilt from yaw:
     * yaw 0 gives (0, 0, 1), yaw 90 gives (−1, 0, 0).
     */
    private static Vec3 flatLook(Player rider) {
        Vec3 look = rider.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
        if (look.m_82556_() < 0.0001D) {
            double yaw = Math.toRadians(rider.m_146908_());
            return new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
        }
        return look.m_82541_();
    }

    /**
     * Ends flight on empty energy. It clears every flight key including SAFE_LANDING, turns
     * m_20242_ off and caps vertical speed at −0.12 so the pig starts dropping at once. Particles
     * and sound need effects and a server level.
     */
    private static void exhaustFlight(Pig pig, boolean effects) {
        CompoundTag data = pig.getPersistentData();
        data.m_128473_(FLYING);
        data.m_128473_(TAKEOFF_TICKS);
        data.m_128473_(BOOST_TICKS);
        data.m_128473_(BOOST_STACKS);
        data.m_128473_(SAFE_LANDING);
        data.m_128473_(SAFE_LANDING_GROUND_TICKS);
        pig.m_20242_(false);
        Vec3 movement = pig.m_20184_();
        pig.m_20334_(movement.f_82479_, Math.min(-0.12D, movement.f_82480_), movement.f_82481_);
        pig.f_19812_ = true;

        if (effects && pig.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123759_, pig.m_20185_(), pig.m_20186_() + 0.35D, pig.m_20189_(), 12, 0.42D, 0.26D, 0.42D, 0.045D);
            level.m_5594_(null, pig.m_20183_(), SoundEvents.f_12235_, SoundSource.NEUTRAL, 1.0F, 0.72F);
        }
    }

    /**
     * Cancels the next fall of a pig with SAFE_LANDING armed, zeroing distance and damage
     * multiplier, and consumes the flag so it applies once per stop.
     */
    @SubscribeEvent
    public static void safeLandingFall(LivingFallEvent event) {
        if (!Config.isEnabled("when_boars_soar")) return;
        if (!(event.getEntity() instanceof Pig pig)) return;
        CompoundTag data = pig.getPersistentData();
        if (!data.m_128471_(SAFE_LANDING)) return;

        pig.f_19789_ = 0.0F;
        data.m_128473_(SAFE_LANDING);
        data.m_128473_(SAFE_LANDING_GROUND_TICKS);
        event.setDistance(0.0F);
        event.setDamageMultiplier(0.0F);
        event.setCanceled(true);
    }

    /**
     * Runs for every living entity each tick but acts only on a Pig still marked FLYING;
     * stopFlying clears that flag, so a stopped pig is not handled again.
     */
    @SubscribeEvent
    public static void riderlessPigTick(LivingEvent.LivingTickEvent event) {
        if (!Config.isEnabled("when_boars_soar")) return;
        if (!(event.getEntity() instanceof Pig pig)) return;
        // A flying pig that has lost its player rider lands normally.
        if (pig.getPersistentData().m_128471_(FLYING) && !(pig.m_146895_() instanceof Player)) {
            stopFlying(pig, true);
        }
    }

    /**
     * Normal end of flight. It clears flight and boost keys and arms SAFE_LANDING with a fresh
     * ground count, so riderTick and safeLandingFall can cancel the landing fall. It also turns
     * m_20242_ off and adds f_19591_ for 80 ticks; energy is left as it is.
     */
    private static void stopFlying(Pig pig, boolean effects) {
        CompoundTag data = pig.getPersistentData();
        data.m_128473_(FLYING);
        data.m_128473_(TAKEOFF_TICKS);
        data.m_128473_(BOOST_TICKS);
        data.m_128473_(BOOST_STACKS);
        data.m_128379_(SAFE_LANDING, true);
        data.m_128473_(SAFE_LANDING_GROUND_TICKS);
        pig.m_20242_(false);
        // A short slow-falling effect softens the landing after flight ends.
        pig.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 80, 0, false, false, true));
        pig.f_19789_ = 0.0F;

        if (effects && pig.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123759_, pig.m_20185_(), pig.m_20186_() + 0.35D, pig.m_20189_(), 9, 0.35D, 0.22D, 0.35D, 0.035D);
            level.m_5594_(null, pig.m_20183_(), SoundEvents.f_12233_, SoundSource.NEUTRAL, 0.7F, 0.72F);
        }
    }
}
