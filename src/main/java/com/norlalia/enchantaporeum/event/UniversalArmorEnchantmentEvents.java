/*
 * Applies armor-enchantment effects to server-side players through Forge event handlers that share
 * one state store, the player's persistent NBT data. The end-of-tick handler keeps five attribute
 * modifiers in step with worn enchantment levels, builds the Composure charge, shortens stored
 * cooldowns, and clears the jump counters that the jump, extra-jump and fall handlers use. The
 * hurt and knockback handlers pass short-lived timestamps to each other through that data. On
 * death, retained experience and soulbound armor are written to the old player's data, and the
 * clone handler copies them onto the respawned player and then deletes the keys.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.registry.ArmorUtilityEnchantments;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerWakeUpEvent;
import net.minecraftforge.event.entity.player.PlayerXpEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Every handler is static and registered on the Forge bus, so this class keeps no state of its own
 * outside the player's persistent data.
 */
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class UniversalArmorEnchantmentEvents {
    /**
     * Fixed modifier ids let setModifier find and replace the previous tick's modifier instead of
     * stacking a new one on each tick; logout removes them by the same ids.
     */
    private static final UUID VITALITY_HEALTH = UUID.fromString("bcb4e65d-ef3b-47d1-b8f4-540f5ce39c01");
    private static final UUID FLEETNESS_SPEED = UUID.fromString("bcb4e65d-ef3b-47d1-b8f4-540f5ce39c02");
    private static final UUID READINESS_SPEED = UUID.fromString("bcb4e65d-ef3b-47d1-b8f4-540f5ce39c03");
    private static final UUID FARHAND_REACH = UUID.fromString("bcb4e65d-ef3b-47d1-b8f4-540f5ce39c04");
    private static final UUID FARHAND_ENTITY_REACH = UUID.fromString("bcb4e65d-ef3b-47d1-b8f4-540f5ce39c05");

    /**
     * Keys into the player's persistent data; their values survive between events and are shared
     * across the handlers in this class.
     */
    private static final String WISDOM_FRACTION = "EnchantaporeumWisdomFraction";
    private static final String RETAINED_XP = "EnchantaporeumRetainedXp";
    /**
     * Holds an int compared against f_19797_, not a world-time long like the Composure timestamps.
     */
    private static final String INSULATION_KNOCKBACK_UNTIL = "EnchantaporeumInsulationKnockbackUntil";
    /**
     * Stored as a long, and wake only trusts it after checking that the tag type is 4.
     */
    private static final String REPOSE_DAY = "EnchantaporeumReposeDay";
    /**
     * Written at death as a list of Slot/Item compounds and read back by clonePlayer.
     */
    private static final String SOULBOUND_ITEMS = "EnchantaporeumSoulboundArmor";

    /**
     * Counts Air Step jumps taken since the player last touched ground or had m_150110_().f_35935_
     * set.
     */
    private static final String EXTRA_JUMPS_USED = "EnchantaporeumExtraJumpsUsed";
    private static final String SPRINGHEEL_CHAIN = "EnchantaporeumSpringheelChain";
    private static final String SPRINGHEEL_LAST_JUMP = "EnchantaporeumSpringheelLastJump";
    /**
     * Horizontal motion saved at take-off so that an extra jump can carry it forward if current
     * motion has slowed.
     */
    private static final String AIR_STEP_MOMENTUM_X = "EnchantaporeumAirStepMomentumX";
    private static final String AIR_STEP_MOMENTUM_Z = "EnchantaporeumAirStepMomentumZ";
    private static final String COMPOSURE_STILL_TICKS = "EnchantaporeumComposureStillTicks";
    private static final String COMPOSURE_CHARGED = "EnchantaporeumComposureCharged";
    private static final String COMPOSURE_COUNTER_UNTIL = "EnchantaporeumComposureCounterUntil";
    private static final String COMPOSURE_KNOCKBACK_UNTIL = "EnchantaporeumComposureKnockbackUntil";
    /**
     * World time before which Composure cannot recharge; because the key contains "ready",
     * accelerateCustomCooldowns also shortens it.
     */
    private static final String COMPOSURE_READY_AT = "EnchantaporeumComposureReadyAt";
    /**
     * Carries the sub-tick remainder of the Quickened speed-up from one tick to the next.
     */
    private static final String QUICKENED_FRACTION = "EnchantaporeumQuickenedFraction";

    private UniversalArmorEnchantmentEvents() {
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        int vitality = slotLevel(player, EquipmentSlot.CHEST, ArmorUtilityEnchantments.VITALITY);
        // Vitality adds 2 per level as a flat amount from the chestplate; at level 0 setModifier
        // removes the modifier.
        setModifier(player.m_21051_(Attributes.f_22276_), VITALITY_HEALTH, "Enchantaporeum Vitality",
                2.0D * vitality, AttributeModifier.Operation.ADDITION);
        // After Vitality is lowered or removed, the value from m_21223_ can exceed m_21233_, so it
        // is clamped down to that limit.
        if (player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }

        int fleetness = slotLevel(player, EquipmentSlot.FEET, ArmorUtilityEnchantments.FLEETNESS);
        // Fleetness multiplies the total by 2% per level, so level 3 gives +6%; Readiness below
        // uses 8% per level.
        setModifier(player.m_21051_(Attributes.f_22279_), FLEETNESS_SPEED, "Enchantaporeum Fleetness",
                0.02D * fleetness, AttributeModifier.Operation.MULTIPLY_TOTAL);
        int readiness = slotLevel(player, EquipmentSlot.LEGS, ArmorUtilityEnchantments.READINESS);
        setModifier(player.m_21051_(Attributes.f_22283_), READINESS_SPEED, "Enchantaporeum Readiness",
                0.08D * readiness, AttributeModifier.Operation.MULTIPLY_TOTAL);

        int farhand = slotLevel(player, EquipmentSlot.CHEST, ArmorUtilityEnchantments.FARHAND);
        // Farhand adds 0.75 block reach and 0.5 entity reach per chestplate level; level 2 gives
        // +1.5 and +1.0.
        setModifier(player.m_21051_(ForgeMod.BLOCK_REACH.get()), FARHAND_REACH, "Enchantaporeum Farhand",
                0.75D * farhand, AttributeModifier.Operation.ADDITION);
        setModifier(player.m_21051_(ForgeMod.ENTITY_REACH.get()), FARHAND_ENTITY_REACH, "Enchantaporeum Farhand Combat",
                0.5D * farhand, AttributeModifier.Operation.ADDITION);

        // Composure charges up while the player stands still on the ground.
        var data = player.getPersistentData();
        int composure = slotLevel(player, EquipmentSlot.LEGS, ArmorUtilityEnchantments.COMPOSURE);
        // Settled requires m_20096_, a motion m_165925_ below 0.0015 and m_20142_ false; any
        // movement breaks it.
        boolean settled = player.m_20096_() && player.m_20184_().m_165925_() < 0.0015D && !player.m_20142_();
        long now = player.m_284548_().m_46467_();
        boolean charged = data.m_128471_(COMPOSURE_CHARGED);
        // Ticks needed to charge: 50 at level 1, 40 at level 2, 30 at level 3 or higher.
        int required = composure <= 1 ? 50 : composure == 2 ? 40 : 30;
        // The still counter is forced to 0 without the enchantment or while recharge is pending,
        // pinned at required once charged, otherwise gains 1 per settled tick or loses 3 per
        // unsettled tick. At level 2, 40 settled ticks charge; 10 unsettled ticks cost 30 of that
        // progress.
        int still = composure <= 0 || now < data.m_128454_(COMPOSURE_READY_AT) ? 0
                : charged ? required
                : settled ? Math.min(required, data.m_128451_(COMPOSURE_STILL_TICKS) + 1)
                : Math.max(0, data.m_128451_(COMPOSURE_STILL_TICKS) - 3);
        // During the recharge window the local flag is treated as uncharged so the still counter
        // stays 0; the stored flag itself is not changed here.
        if (composure <= 0 || now < data.m_128454_(COMPOSURE_READY_AT)) {
            charged = false;
        }
        data.m_128405_(COMPOSURE_STILL_TICKS, still);
        // Fires once per charge: on the next tick charged is read as true, so the particles and
        // sound do not repeat.
        if (!charged && composure > 0 && still >= required) {
            data.m_128379_(COMPOSURE_CHARGED, true);
            player.m_284548_().m_8767_(ParticleTypes.f_123809_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(),
                    12, 0.35D, 0.55D, 0.35D, 0.1D);
            player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS,
                    0.38F, 0.82F + 0.08F * composure);
        }

        // Runs every tick while Quickened is worn; when the enchantment is absent it also drops
        // the leftover fraction.
        accelerateCustomCooldowns(player, data);
        // Landing, or m_150110_().f_35935_, restores the full Air Step allowance.
        if (player.m_20096_() || player.m_150110_().f_35935_) {
            player.getPersistentData().m_128473_(EXTRA_JUMPS_USED);
        }
        // Clears the chain 35 ticks after the last Springheel jump. That is shorter than the
        // 45-tick window in jump, so a jump 36 to 45 ticks later reads a chain of 0 and restarts
        // at 1.
        if (player.m_284548_().m_46467_() - player.getPersistentData().m_128454_(SPRINGHEEL_LAST_JUMP) > 35L) {
            player.getPersistentData().m_128473_(SPRINGHEEL_CHAIN);
        }
    }

    @SubscribeEvent
    public static void jump(LivingEvent.LivingJumpEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Momentum is captured at take-off so that performExtraJump can reuse it later in the same
        // airtime.
        if (slotLevel(player, EquipmentSlot.FEET, ArmorUtilityEnchantments.AIR_STEP) > 0) {
            Vec3 movement = player.m_20184_();
            player.getPersistentData().m_128347_(AIR_STEP_MOMENTUM_X, movement.f_82479_);
            player.getPersistentData().m_128347_(AIR_STEP_MOMENTUM_Z, movement.f_82481_);
        }
        if (slotLevel(player, EquipmentSlot.FEET, ArmorUtilityEnchantments.TEMPORAL_BLINK) > 0) {
            temporalBlink(player);
        }

        int level = slotLevel(player, EquipmentSlot.FEET, ArmorUtilityEnchantments.SPRINGHEEL);
        if (level <= 0) {
            return;
        }

        // Consecutive jumps in quick succession build up a chain that adds more lift.
        var data = player.getPersistentData();
        long now = player.m_284548_().m_46467_();
        long previousJump = data.m_128454_(SPRINGHEEL_LAST_JUMP);
        // The chain rises by one per jump within the window, capped at 3 + level; the first jump,
        // or one after a pause, is 1.
        int chain = previousJump > 0L && now - previousJump <= 45L
                ? Math.min(3 + level, data.m_128451_(SPRINGHEEL_CHAIN) + 1)
                : 1;
        data.m_128405_(SPRINGHEEL_CHAIN, chain);
        data.m_128356_(SPRINGHEEL_LAST_JUMP, now);

        // Level 2 with chain 3 gives 0.07 + 2 × (0.035 + 0.024) = 0.188 extra upward velocity;
        // chain 1 gives only 0.035 per level.
        double lift = 0.035D * level + (chain - 1D) * (0.035D + 0.012D * level);
        player.m_20256_(player.m_20184_().m_82520_(0.0D, lift, 0.0D));
        // Marks the motion as changed so the new velocity is sent to the client.
        player.f_19812_ = true;
        player.f_19864_ = true;
        player.m_284548_().m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.08D, player.m_20189_(),
                4 + level * 2, 0.18D, 0.03D, 0.18D, 0.025D);
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12387_, SoundSource.PLAYERS,
                0.22F, 1.35F + level * 0.08F);
    }

    /**
     * Not subscribed to any event, so something outside this class must call it when the player
     * jumps in mid-air. Boots with Temporal Blink get no extra jumps.
     */
    public static void performExtraJump(ServerPlayer player) {
        ItemStack boots = player.m_6844_(EquipmentSlot.FEET);
        int allowance = boots.getEnchantmentLevel(ArmorUtilityEnchantments.AIR_STEP);
        var data = player.getPersistentData();
        int used = data.m_128451_(EXTRA_JUMPS_USED);
        // Refused when the allowance is spent, on the ground, or in any of the states tested by
        // m_20159_, f_35935_, m_21255_, m_20072_ or m_6147_.
        if (allowance <= 0 || boots.getEnchantmentLevel(ArmorUtilityEnchantments.TEMPORAL_BLINK) > 0 || used >= allowance || player.m_20096_() || player.m_20159_()
                || player.m_150110_().f_35935_ || player.m_21255_() || player.m_20072_() || player.m_6147_()) {
            return;
        }

        data.m_128405_(EXTRA_JUMPS_USED, used + 1);
        Vec3 movement = player.m_20184_();
        Vec3 currentHorizontal = new Vec3(movement.f_82479_, 0.0D, movement.f_82481_);
        Vec3 carried = new Vec3(data.m_128459_(AIR_STEP_MOMENTUM_X), 0.0D, data.m_128459_(AIR_STEP_MOMENTUM_Z));
        // The larger of current and saved horizontal motion is kept and saved again, so momentum
        // is never lost across chained extra jumps.
        if (currentHorizontal.m_82556_() > carried.m_82556_()) {
            carried = currentHorizontal;
        }
        data.m_128347_(AIR_STEP_MOMENTUM_X, carried.f_82479_);
        data.m_128347_(AIR_STEP_MOMENTUM_Z, carried.f_82481_);
        // Vertical speed is at least 0.42, and higher if the player is already rising faster.
        player.m_20334_(carried.f_82479_, Math.max(0.42D, movement.f_82480_), carried.f_82481_);
        // Resets f_19789_ so the fall before the extra jump is not counted.
        player.f_19789_ = 0.0F;
        player.f_19812_ = true;
        player.f_19864_ = true;
        // The motion packet is sent directly so the client applies the new velocity at once.
        player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(player));
        player.m_284548_().m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.08D, player.m_20189_(),
                6 + used * 2, 0.22D, 0.04D, 0.22D, 0.035D);
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12230_, SoundSource.PLAYERS,
                0.4F, 1.25F + used * 0.08F);
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void cushionAirStep(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        int rank = slotLevel(player, EquipmentSlot.FEET, ArmorUtilityEnchantments.AIR_STEP);
        // Only jumps actually used count, capped by both the Air Step level and 3. Two used jumps
        // cut 4 from the fall distance, with a 0.6 damage multiplier on top.
        int jumps = Math.min(Math.min(3, rank), player.getPersistentData().m_128451_(EXTRA_JUMPS_USED));
        if (jumps <= 0) {
            return;
        }
        event.setDistance(Math.max(0.0F, event.getDistance() - 2.0F * jumps));
        event.setDamageMultiplier(event.getDamageMultiplier() * 0.6F);
    }

    /**
     * Teleports the player forward a short way instead of jumping; it is blocked in the same
     * mounted and movement states as the extra jump.
     */
    private static void temporalBlink(ServerPlayer player) {
        if (player.m_20159_() || player.m_150110_().f_35935_ || player.m_21255_()
                || player.m_20072_() || player.m_6147_()) {
            return;
        }
        Vec3 movement = player.m_20184_();
        Vec3 horizontal = new Vec3(movement.f_82479_, 0.0D, movement.f_82481_);
        double momentum = horizontal.m_82553_();
        Vec3 direction;
        // Moving faster than 0.035 per tick blinks along the motion; otherwise the horizontal look
        // direction is used, and looking almost straight up or down cancels it.
        if (momentum > 0.035D) {
            direction = horizontal.m_82541_();
        } else {
            Vec3 look = player.m_20154_();
            direction = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
            if (direction.m_82556_() < 0.0001D) {
                return;
            }
            direction = direction.m_82541_();
        }

        // Step forward until the path leaves loaded chunks or collides, keeping the last free spot.
        double reach = Mth.m_14008_(2.75D + momentum * 14.0D, 2.75D, 7.25D);
        Vec3 origin = player.m_20182_();
        AABB originalBox = player.m_20191_();
        Vec3 destination = origin;
        for (double step = 0.25D; step <= reach + 0.001D; step += 0.25D) {
            // Each step also lifts the box by 0.18 per block, up to 1.25, so low steps can be
            // cleared; at step 5 the lift is 0.9.
            double rise = Math.min(1.25D, step * 0.18D);
            Vec3 candidate = origin.m_82549_(direction.m_82490_(step)).m_82520_(0.0D, rise, 0.0D);
            // Stops at the first step whose position m_46749_ rejects or whose moved bounding box
            // is not free by m_45756_; later free spots past an obstacle are never used.
            if (!player.m_284548_().m_46749_(BlockPos.m_274446_(candidate))) {
                break;
            }
            AABB moved = originalBox.m_82383_(candidate.m_82546_(origin));
            if (!player.m_284548_().m_45756_(player, moved)) {
                break;
            }
            destination = candidate;
        }

        // A squared distance under 0.25 means less than half a block was gained, and the blink is
        // cancelled with no effects.
        if (destination.m_82557_(origin) < 0.25D) {
            return;
        }
        var level = player.m_284548_();
        level.m_8767_(ParticleTypes.f_123760_, origin.f_82479_, origin.f_82480_ + 1.0D, origin.f_82481_, 22, 0.28D, 0.55D, 0.28D, 0.22D);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 0.75F, 1.2F);
        // Moving through the connection sets the position on both server and client, keeping the
        // current rotation.
        player.f_8906_.m_9774_(destination.f_82479_, destination.f_82480_, destination.f_82481_, player.m_146908_(), player.m_146909_());
        // Keeps horizontal motion and gives at least 0.28 upward speed after arrival.
        player.m_20334_(movement.f_82479_, Math.max(0.28D, movement.f_82480_), movement.f_82481_);
        player.f_19789_ = 0.0F;
        player.f_19812_ = true;
        player.f_19864_ = true;
        level.m_8767_(ParticleTypes.f_123789_, destination.f_82479_, destination.f_82480_ + 1.0D, destination.f_82481_,
                18, 0.24D, 0.48D, 0.24D, 0.12D);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void insulationDamage(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !event.getSource().m_276093_(DamageTypes.f_268450_)) {
            return;
        }
        int level = slotLevel(player, EquipmentSlot.FEET, ArmorUtilityEnchantments.INSULATION);
        if (level <= 0) {
            return;
        }
        // Damage factor is 1 − 0.25 per level, with a floor of 0.25: level 1 takes 75%, level 3 or
        // more takes 25%.
        event.setAmount(event.getAmount() * Math.max(0.25F, 1.0F - 0.25F * level));
        // Opens a two-tick window in which steadyUseAndLightning also scales knockback.
        player.getPersistentData().m_128405_(INSULATION_KNOCKBACK_UNTIL, player.f_19797_ + 2);
    }

    @SubscribeEvent
    public static void steadyUseAndLightning(LivingKnockBackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        float strength = event.getStrength();
        // A successful Composure defense cancels all knockback until COMPOSURE_KNOCKBACK_UNTIL
        // passes.
        if (player.getPersistentData().m_128454_(COMPOSURE_KNOCKBACK_UNTIL) >= player.m_9236_().m_46467_()) {
            strength = 0F;
        }
        int insulation = slotLevel(player, EquipmentSlot.FEET, ArmorUtilityEnchantments.INSULATION);
        // Insulation reduces knockback by the same factor as the damage, but only inside the
        // window set by insulationDamage.
        if (insulation > 0 && player.getPersistentData().m_128451_(INSULATION_KNOCKBACK_UNTIL) >= player.f_19797_) {
            strength *= Math.max(0.25F, 1.0F - 0.25F * insulation);
        }
        event.setStrength(strength);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void composedDefense(LivingHurtEvent event) {
        // Only hits whose source entity from m_7639_ is a living entity consume the charge.
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getSource().m_7639_() instanceof LivingEntity)) {
            return;
        }
        int level = slotLevel(player, EquipmentSlot.LEGS, ArmorUtilityEnchantments.COMPOSURE);
        var data = player.getPersistentData();
        if (level <= 0 || !data.m_128471_(COMPOSURE_CHARGED)) {
            return;
        }
        long now = player.m_284548_().m_46467_();
        // Incoming damage is scaled by 0.65, 0.55 or 0.45 at levels 1 to 3, with a floor of 0.40
        // from level 4.
        event.setAmount(event.getAmount() * Math.max(0.40F, 0.75F - 0.10F * level));
        data.m_128379_(COMPOSURE_CHARGED, false);
        data.m_128405_(COMPOSURE_STILL_TICKS, 0);
        // Using the charge opens a 100-tick counter window for composedCounter and a 2-tick
        // knockback block. Recharge stays locked for 220 − 30 × level ticks, which is 160 at level
        // 2.
        data.m_128356_(COMPOSURE_COUNTER_UNTIL, now + 100L);
        data.m_128356_(COMPOSURE_KNOCKBACK_UNTIL, now + 2L);
        data.m_128356_(COMPOSURE_READY_AT, now + 220L - 30L * level);
        player.m_284548_().m_8767_(ParticleTypes.f_175829_, player.m_20185_(), player.m_20186_() + 1.0D,
                player.m_20189_(), 12, 0.3D, 0.48D, 0.3D, 0.06D);
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12346_,
                SoundSource.PLAYERS, 0.65F, 0.72F + 0.08F * level);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void composedCounter(LivingHurtEvent event) {
        // Handles the Composure wearer as attacker and requires the attacker to be the direct
        // source, so projectiles do not qualify.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker) || event.getSource().m_7640_() != attacker) {
            return;
        }
        int level = slotLevel(attacker, EquipmentSlot.LEGS, ArmorUtilityEnchantments.COMPOSURE);
        var data = attacker.getPersistentData();
        long now = attacker.m_284548_().m_46467_();
        if (level <= 0 || now > data.m_128454_(COMPOSURE_COUNTER_UNTIL)) {
            return;
        }
        // Removing the key makes the counter apply to one hit only.
        data.m_128473_(COMPOSURE_COUNTER_UNTIL);
        // Level 2 multiplies the hit by 1.35.
        event.setAmount(event.getAmount() * (1.15F + 0.10F * level));
        attacker.m_284548_().m_8767_(ParticleTypes.f_123797_, event.getEntity().m_20185_(),
                event.getEntity().m_20186_() + event.getEntity().m_20206_() * 0.55D,
                event.getEntity().m_20189_(), 10 + level * 3, 0.25D, 0.35D, 0.25D, 0.1D);
        attacker.m_284548_().m_5594_(null, attacker.m_20183_(), SoundEvents.f_12316_,
                SoundSource.PLAYERS, 0.75F, 0.82F + 0.08F * level);
    }

    @SubscribeEvent
    public static void wisdom(PlayerXpEvent.PickupXp event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        int level = slotLevel(player, EquipmentSlot.HEAD, ArmorUtilityEnchantments.WISDOM);
        if (level <= 0) {
            return;
        }
        // Fractional bonus experience is carried over between pickups.
        var data = player.getPersistentData();
        // Bonus is 15% of the orb's m_20801_ per helmet level plus the saved remainder. At level 2
        // an orb of 7 gives 2.1, so 2 is added to the orb and 0.1 is kept.
        double total = data.m_128459_(WISDOM_FRACTION) + event.getOrb().m_20801_() * (0.15D * level);
        int whole = Mth.m_14107_(total);
        if (whole > 0) {
            event.getOrb().f_20770_ += whole;
        }
        data.m_128347_(WISDOM_FRACTION, total - whole);
    }

    @SubscribeEvent
    public static void attunement(MobEffectEvent.Added event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        MobEffectInstance effect = event.getEffectInstance();
        // Ignores a null instance, effects where m_19486_ is false, and instances where m_267577_
        // is true.
        if (effect == null || !effect.m_19544_().m_19486_() || effect.m_267577_()) {
            return;
        }
        int level = slotLevel(player, EquipmentSlot.CHEST, ArmorUtilityEnchantments.ATTUNEMENT);
        if (level <= 0) {
            return;
        }
        int duration = effect.m_19557_();
        // Adds 15% per level, rounded down, but at least one tick: 200 ticks at level 2 become
        // 260.
        int extendedDuration = duration + Math.max(1, Mth.m_14143_(duration * (0.15F * level)));
        // A new instance with the same amplifier and flags but the longer duration is merged into
        // the existing one through m_19558_.
        effect.m_19558_(new MobEffectInstance(effect.m_19544_(), extendedDuration, effect.m_19564_(),
                effect.m_19571_(), effect.m_19572_(), effect.m_19575_()));
    }

    @SubscribeEvent
    public static void wake(PlayerWakeUpEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Repairs at most once per in-game day.
        long day = player.m_284548_().m_46468_() / 24000L;
        var data = player.getPersistentData();
        // Tag type 4 is a long; a missing or differently typed key allows repair.
        if (data.m_128425_(REPOSE_DAY, 4) && data.m_128454_(REPOSE_DAY) == day) {
            return;
        }
        boolean repaired = false;
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            ItemStack stack = player.m_6844_(slot);
            int level = stack.getEnchantmentLevel(ArmorUtilityEnchantments.REPOSE);
            // Skips items without Repose, items failing m_41763_, and items with no damage.
            if (level <= 0 || !stack.m_41763_() || stack.m_41773_() <= 0) {
                continue;
            }
            // Repairs 5% of m_41776_ per level, rounded up and at least 1. A 240-durability piece
            // at level 2 regains 24, never below zero damage.
            int amount = Math.max(1, Mth.m_14167_(stack.m_41776_() * (0.05F * level)));
            stack.m_41721_(Math.max(0, stack.m_41773_() - amount));
            repaired = true;
        }
        // The day is recorded only when something was repaired, so waking with undamaged gear does
        // not use up the day.
        if (repaired) {
            data.m_128356_(REPOSE_DAY, day);
            player.m_284548_().m_8767_(ParticleTypes.f_123748_, player.m_20185_(), player.m_20186_() + 1.0D,
                    player.m_20189_(), 10, 0.35D, 0.55D, 0.35D, 0.02D);
            player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11678_, SoundSource.PLAYERS, 0.35F, 0.75F);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.m_9236_().m_46469_().m_46207_(GameRules.f_46133_)) {
            return;
        }

        var persistent = player.getPersistentData();
        int retention = slotLevel(player, EquipmentSlot.HEAD, ArmorUtilityEnchantments.RETENTION);
        if (retention > 0) {
            // Retention keeps 20%, 35% or 50% of total points, rounded down.
            float fraction = switch (Math.min(3, retention)) {
                case 1 -> 0.20F;
                case 2 -> 0.35F;
                default -> 0.50F;
            };
            persistent.m_128405_(RETAINED_XP, Math.max(0, Mth.m_14143_(currentExperiencePoints(player) * fraction)));
        } else {
            // Removes any stale value so a later respawn cannot grant experience from an earlier
            // death.
            persistent.m_128473_(RETAINED_XP);
        }

        // Soulbound armor is removed from the body and stored so it can be restored on respawn.
        ListTag retained = new ListTag();
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            ItemStack worn = player.m_6844_(slot);
            int level = worn.getEnchantmentLevel(ArmorUtilityEnchantments.SOULBINDING);
            // Armor that also has Enchantments.f_44963_ is left in place.
            if (level <= 0 || worn.getEnchantmentLevel(Enchantments.f_44963_) > 0) {
                continue;
            }
            ItemStack saved = worn.m_41777_();
            boolean survives = true;
            if (saved.m_41763_()) {
                // Damageable pieces lose 35%, 25% or 15% of their durability, rounded up, at
                // levels 1, 2 and 3 or more. A piece whose damage would reach its maximum is lost.
                float fraction = switch (Math.min(3, level)) {
                    case 1 -> 0.35F;
                    case 2 -> 0.25F;
                    default -> 0.15F;
                };
                int cost = Math.max(1, Mth.m_14167_(saved.m_41776_() * fraction));
                int newDamage = saved.m_41773_() + cost;
                if (newDamage >= saved.m_41776_()) {
                    survives = false;
                } else {
                    saved.m_41721_(newDamage);
                }
            }
            // The slot is emptied even when the piece does not survive, so it is not left in the
            // slot either way.
            player.m_8061_(slot, ItemStack.f_41583_);
            if (survives) {
                CompoundTag entry = new CompoundTag();
                entry.m_128359_("Slot", slot.m_20751_());
                entry.m_128365_("Item", saved.m_41739_(new CompoundTag()));
                retained.add(entry);
            }
        }
        // Only written when something survived; clonePlayer deletes the key after use.
        if (!retained.isEmpty()) {
            player.getPersistentData().m_128365_(SOULBOUND_ITEMS, retained);
        }
    }

    @SubscribeEvent
    public static void clonePlayer(PlayerEvent.Clone event) {
        // Only acts on respawn after death, when both the old and new player are ServerPlayers.
        if (!event.isWasDeath() || !(event.getEntity() instanceof ServerPlayer fresh) || !(event.getOriginal() instanceof ServerPlayer original)) {
            return;
        }

        var oldData = original.getPersistentData();
        // Type 3 is an int tag; the key is removed after use so the experience is granted once.
        if (oldData.m_128425_(RETAINED_XP, 3)) {
            int retainedXp = Math.max(0, oldData.m_128451_(RETAINED_XP));
            if (retainedXp > 0) {
                fresh.m_6756_(retainedXp);
            }
            oldData.m_128473_(RETAINED_XP);
        }

        if (oldData.m_128425_(SOULBOUND_ITEMS, 9)) {
            // Type 9 is a list and 10 asks for compound entries; entries with an unknown slot name
            // or no Item compound are skipped.
            ListTag retained = oldData.m_128437_(SOULBOUND_ITEMS, 10);
            for (int i = 0; i < retained.size(); i++) {
                CompoundTag entry = retained.m_128728_(i);
                EquipmentSlot slot = slotByName(entry.m_128461_("Slot"));
                if (slot == null || !entry.m_128425_("Item", 10)) {
                    continue;
                }
                ItemStack stack = ItemStack.m_41712_(entry.m_128469_("Item"));
                if (stack.m_41619_()) {
                    continue;
                }
                // Pieces return to their old slot if it is empty, else to m_150109_().m_36054_; if
                // that returns false they are dropped with m_36176_.
                if (fresh.m_6844_(slot).m_41619_()) {
                    fresh.m_8061_(slot, stack);
                } else if (!fresh.m_150109_().m_36054_(stack)) {
                    fresh.m_36176_(stack, false);
                }
            }
            oldData.m_128473_(SOULBOUND_ITEMS);
        }
    }

    /**
     * Slot order sets the order for Repose repair, Soulbinding storage and slotByName lookup.
     */
    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD,
            EquipmentSlot.CHEST,
            EquipmentSlot.LEGS,
            EquipmentSlot.FEET
    };

    /**
     * Returns null for a name not matching any of the four armor slots, which clonePlayer skips.
     */
    private static EquipmentSlot slotByName(String name) {
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            if (slot.m_20751_().equals(name)) {
                return slot;
            }
        }
        return null;
    }

    /**
     * Total points from level, using the standard piecewise formula for points per level, plus
     * progress f_36080_ times m_36323_. Level 10 gives 160; level 20 gives 1000 − 810 + 360 = 550.
     */
    private static int currentExperiencePoints(ServerPlayer player) {
        int level = Math.max(0, player.f_36078_);
        int base;
        if (level <= 16) {
            base = level * level + 6 * level;
        } else if (level <= 31) {
            base = (int) (2.5D * level * level - 40.5D * level + 360D);
        } else {
            base = (int) (4.5D * level * level - 162.5D * level + 2220D);
        }
        return base + Mth.m_14143_(player.f_36080_ * player.m_36323_());
    }

    /**
     * Reads only the given slot, so an enchantment in the wrong slot counts as 0.
     */
    private static int slotLevel(Player player, EquipmentSlot slot, Enchantment enchantment) {
        return player.m_6844_(slot).getEnchantmentLevel(enchantment);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        removeModifier(player.m_21051_(Attributes.f_22276_), VITALITY_HEALTH);
        removeModifier(player.m_21051_(Attributes.f_22279_), FLEETNESS_SPEED);
        removeModifier(player.m_21051_(Attributes.f_22283_), READINESS_SPEED);
        removeModifier(player.m_21051_(ForgeMod.BLOCK_REACH.get()), FARHAND_REACH);
        removeModifier(player.m_21051_(ForgeMod.ENTITY_REACH.get()), FARHAND_ENTITY_REACH);
    }

    // Shortens any stored long timestamps whose key mentions "ready" or "cooldown".
    private static void accelerateCustomCooldowns(ServerPlayer player, CompoundTag data) {
        // Quickened level comes from the chestplate.
        int level = slotLevel(player, EquipmentSlot.CHEST, ArmorUtilityEnchantments.QUICKENED);
        if (level <= 0) {
            data.m_128473_(QUICKENED_FRACTION);
            return;
        }

        double factor = quickenedFactor(level);
        // Each tick adds 1/factor − 1 extra ticks. Level 1 adds 0.333, so about every third tick
        // one extra tick is taken off each cooldown; level 3 adds about 1.22.
        double accumulated = data.m_128459_(QUICKENED_FRACTION) + (1.0D / factor - 1.0D);
        int extraTicks = (int) Math.floor(accumulated);
        data.m_128347_(QUICKENED_FRACTION, accumulated - extraTicks);
        if (extraTicks <= 0) {
            return;
        }

        long now = player.m_284548_().m_46467_();
        for (String key : data.m_128431_()) {
            String lower = key.toLowerCase(Locale.ROOT);
            boolean readyKey = lower.contains("ready") || lower.contains("cooldown");
            // Only long tags (type 4) whose key contains "ready" or "cooldown" are shortened, so
            // other features can join by naming their keys that way.
            if (!readyKey || data.m_128435_(key) != 4) {
                continue;
            }
            long end = data.m_128454_(key);
            if (end > now) {
                // Timestamps already past are left alone, and shortened ones never go below now.
                data.m_128356_(key, Math.max(now, end - extraTicks));
            }
        }
    }

    /**
     * Public so other code can scale its own cooldown lengths by the chestplate level.
     */
    public static double quickenedFactor(ServerPlayer player) {
        return quickenedFactor(slotLevel(player, EquipmentSlot.CHEST, ArmorUtilityEnchantments.QUICKENED));
    }

    public static double quickenedFactor(int level) {
        // Level is clamped to 0–3, so levels above 3 use 0.45 and 0 or negative uses 1.0 (no
        // change).
        return switch (Math.min(3, Math.max(0, level))) {
            case 1 -> 0.75D;
            case 2 -> 0.60D;
            case 3 -> 0.45D;
            default -> 1.0D;
        };
    }

    private static void removeModifier(AttributeInstance attribute, UUID id) {
        // Null-checked, since an attribute instance may be absent.
        if (attribute != null && attribute.m_22111_(id) != null) {
            attribute.m_22120_(id);
        }
    }

    private static void setModifier(AttributeInstance attribute, UUID id,
                                    String name, double amount, AttributeModifier.Operation operation) {
        if (attribute == null) {
            return;
        }
        AttributeModifier old = attribute.m_22111_(id);
        // A near-zero amount means the enchantment is absent, so the modifier is removed and not
        // replaced.
        if (Math.abs(amount) <= 0.0000001D) {
            if (old != null) {
                attribute.m_22120_(id);
            }
            return;
        }
        // This is called every tick, so an unchanged modifier is left in place instead of being
        // removed and added again.
        if (old != null && old.m_22217_() == operation && Math.abs(old.m_22218_() - amount) <= 0.0000001D) {
            return;
        }
        if (old != null) {
            attribute.m_22120_(id);
        }
        attribute.m_22118_(new AttributeModifier(id, name, amount, operation));
    }
}
