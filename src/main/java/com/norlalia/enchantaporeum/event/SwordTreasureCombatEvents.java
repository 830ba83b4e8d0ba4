/*
 * Runs the combat effects of several sword enchantments on the server through Forge event
 * handlers. On each attack, rememberAttack records a PendingAttack for the player and fires the
 * swordfish dash, the eyesunder anchor and bastion's claim stacking. Later in the same tick,
 * confirmedSwordDamage consumes that record to scale the damage and roll witherwrought. Per-player
 * state lives in the static PENDING and CLAIMS maps, which logout clears. Other state is kept as
 * tags on the sword, on the target and on the player. Tick handlers expire claims, hold anchored
 * entities in place and run the underwater swordfish auto-strike, while the death handler primes
 * witherwrought and drives blacksmith's pride repairs.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.EnchantmentEnablement;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SwordTreasureCombatEvents {
    /**
     * Keys stored in the sword's tag. death writes them, triggerWitherwrought and playerTick read
     * the expiry tick, and one primed proc removes both.
     */
    private static final String WITHER_PRIME_UNTIL = "EnchantaporeumWitherwroughtPrimeUntil";
    private static final String WITHER_PRIME_RANK = "EnchantaporeumWitherwroughtPrimeRank";
    /**
     * Keys stored in the target's persistent data. anchorTeleport writes them, teleport and
     * anchoredTick read them, and anchoredTick removes all six once the anchor ends.
     */
    private static final String EYESUNDER_UNTIL = "EnchantaporeumEyesunderUntil";
    private static final String EYESUNDER_X = "EnchantaporeumEyesunderX";
    private static final String EYESUNDER_Y = "EnchantaporeumEyesunderY";
    private static final String EYESUNDER_Z = "EnchantaporeumEyesunderZ";
    private static final String EYESUNDER_ATTACKER = "EnchantaporeumEyesunderAttacker";
    private static final String EYESUNDER_RANK = "EnchantaporeumEyesunderRank";
    /**
     * Keys in the killer's persistent data that track the kill streak and the tick of the last
     * kill.
     */
    private static final String PRIDE_STREAK = "EnchantaporeumBlacksmithPrideStreak";
    private static final String PRIDE_LAST_KILL = "EnchantaporeumBlacksmithPrideLastKill";
    /**
     * Tick at which the next underwater swordfish strike is allowed. playerTick writes it only
     * after a strike actually lands.
     */
    private static final String SWORD_FISH_READY_AT = "EnchantaporeumSwordfishReadyAt";
    /**
     * A fixed id lets applyClaimResistance remove the previous modifier before adding a new one,
     * so at most one claim modifier is ever on the player.
     */
    private static final UUID CLAIM_KB_UUID = UUID.fromString("bed63e12-4b44-4fe7-a174-79ae7970cb6f");

    /**
     * One recorded attack: target id, the level tick when it was recorded, the charge value and
     * the look vector at that moment.
     */
    private record PendingAttack(UUID target, long tick, float charge, Vec3 look) {}
    /**
     * Claim progress against one target: current stacks, the enchantment rank and the last tick at
     * which the stacks still count.
     */
    private record ClaimState(UUID target, int stacks, int rank, long expires) {}

    /**
     * Keyed by attacker UUID and overwritten by each new attack. An entry is removed only when a
     * matching damage event consumes it or the player logs out.
     */
    private static final Map<UUID, PendingAttack> PENDING = new HashMap<>();
    /**
     * Keyed by attacker UUID. An entry is dropped by playerTick once it expires or the sword no
     * longer qualifies, and also on logout.
     */
    private static final Map<UUID, ClaimState> CLAIMS = new HashMap<>();

    private SwordTreasureCombatEvents() {}

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void rememberAttack(AttackEntityEvent event) {
        // Only server players hitting a living target in a server level go further.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(event.getTarget() instanceof LivingEntity target)
                || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        ItemStack sword = player.m_21205_();
        if (!WeaponCompatibility.isSwordWeapon(sword)) {
            return;
        }

        // The charge value gates every effect below: 0.85 here for the dash, the anchor and claim
        // stacks, and 0.9 later in confirmedSwordDamage.
        float charge = player.m_36403_(0.5F);
        // The stored tick must equal the tick of the damage event for confirmedSwordDamage to
        // treat that damage as this sword hit.
        PENDING.put(player.m_20148_(), new PendingAttack(
                target.m_20148_(), level.m_46467_(), charge, player.m_20154_()));

        // Clamping to 0..3 makes any higher enchantment level behave like rank 3. The hit effects
        // play on every swordfish attack, but the dash also needs a full charge and the player's
        // m_20142_ check.
        int swordfish = Mth.m_14045_(sword.getEnchantmentLevel(ModEnchantments.SWORD_FISH.get()), 0, 3);
        if (swordfish > 0) {
            playSwordfishHit(level, target, swordfish);
            if (charge >= 0.85F && player.m_20142_()) {
                triggerSwordfish(player, target, level, player.m_20154_(), swordfish);
            }
        }

        if (charge >= 0.85F) {
            int eyesunder = Mth.m_14045_(sword.getEnchantmentLevel(ModEnchantments.EYESUNDER.get()), 0, 3);
            if (eyesunder > 0) {
                anchorTeleport(target, level, eyesunder, player);
            }
        }

        // Example: at claim 2 the cap is 4 stacks. Repeated charged hits on the same target before
        // expiry go 1, 2, 3, 4, 4. Switching targets or letting the claim lapse restarts at 1.
        int claim = Mth.m_14045_(sword.getEnchantmentLevel(ModEnchantments.BASTIONS_CLAIM.get()), 0, 3);
        if (claim > 0 && charge >= 0.85F) {
            ClaimState old = CLAIMS.get(player.m_20148_());
            int maxStacks = 2 + claim;
            int stacks = old != null && old.target().equals(target.m_20148_())
                    && old.expires() >= level.m_46467_()
                    ? Math.min(maxStacks, old.stacks() + 1) : 1;
            // Every qualifying hit pushes the expiry to 60 ticks from now, whether or not the
            // stack count rose.
            ClaimState next = new ClaimState(
                    target.m_20148_(), stacks, claim, level.m_46467_() + 60L);
            CLAIMS.put(player.m_20148_(), next);
            applyClaimResistance(player, next);
            // Shows the stacks as filled and hollow marks, for example two filled and two hollow
            // at 2 of 4.
            player.m_5661_(Component.m_237113_(
                    "BASTION'S CLAIM " + diamonds(stacks, maxStacks))
                    .m_130940_(ChatFormatting.GOLD), true);
        }
    }

    /**
     * Runs late, so it scales the damage amount as left by the handlers that ran before it.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void confirmedSwordDamage(LivingDamageEvent event) {
        // Requires the causing entity and the direct source entity to be the same player. It also
        // skips entities that SwordArcaneEvents reports as special damage, the kind dealt by
        // specialHurt.
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)
                || event.getAmount() <= 0.0F
                || !(event.getSource().m_7639_() instanceof ServerPlayer player)
                || event.getSource().m_7640_() != player
                || SwordArcaneEvents.isSpecialDamage(event.getEntity())) {
            return;
        }
        ItemStack sword = player.m_21205_();
        if (!WeaponCompatibility.isSwordWeapon(sword)) {
            return;
        }
        // Only the damage from the attack recorded in this same tick counts as a sword hit.
        PendingAttack pending = PENDING.get(player.m_20148_());
        if (pending == null || !pending.target().equals(event.getEntity().m_20148_())
                || pending.tick() != level.m_46467_()) {
            return;
        }
        // Consuming the record means a second damage event in the same tick cannot apply these
        // bonuses again.
        PENDING.remove(player.m_20148_());

        int claim = Mth.m_14045_(sword.getEnchantmentLevel(ModEnchantments.BASTIONS_CLAIM.get()), 0, 3);
        ClaimState state = CLAIMS.get(player.m_20148_());
        if (claim > 0 && state != null && state.target().equals(event.getEntity().m_20148_())
                && state.expires() >= level.m_46467_()) {
            // Example: claim 3 with 5 stacks gives 5 × (0.012 + 0.024) = 0.18, so damage × 1.18.
            // Claim 1 at its 3-stack cap gives 0.06.
            float bonus = state.stacks() * (0.012F + claim * 0.008F);
            event.setAmount(event.getAmount() * (1.0F + bonus));
        }

        // Applied after the claim bonus, so the two multipliers compound.
        int pride = Mth.m_14045_(sword.getEnchantmentLevel(
                ModEnchantments.BLACKSMITHS_PRIDE.get()), 0, 3);
        if (pride > 0 && pending.charge() >= 0.9F && sword.m_41763_()) {
            // Condition is one minus the damage fraction; Math.max keeps the divisor at least 1.
            // Example: max 250 and damage 20 give 0.92. At pride 2 that earns 0.075, while a
            // condition of 0.8 would earn 0.04 and anything below 0.75 earns nothing.
            float condition = 1.0F - ((float) sword.m_41773_()
                    / Math.max(1, sword.m_41776_()));
            float bonus = condition >= 0.9F ? 0.025F + pride * 0.025F
                    : condition >= 0.75F ? 0.012F + pride * 0.014F : 0.0F;
            if (bonus > 0.0F) {
                event.setAmount(event.getAmount() * (1.0F + bonus));
            }
        }

        // Witherwrought uses the stricter 0.9 charge threshold that was recorded with the attack.
        if (pending.charge() >= 0.9F) {
            int wither = Mth.m_14045_(sword.getEnchantmentLevel(
                    ModEnchantments.WITHERWROUGHT.get()), 0, 3);
            if (wither > 0) {
                triggerWitherwrought(player, event.getEntity(), level, sword, wither);
            }
        }
    }

    /**
     * Two sounds always play, and a third is added from rank 2. Particles appear at 48% of the
     * target's height, and their counts grow with rank: 13 and 11 at rank 1, 21 and 17 at rank 3.
     */
    private static void playSwordfishHit(
            ServerLevel level, LivingEntity target, int rank) {
        level.m_5594_(null, target.m_20183_(),
                SoundEvents.f_11760_, SoundSource.PLAYERS,
                0.95F, 0.74F + rank * 0.07F);
        level.m_5594_(null, target.m_20183_(),
                SoundEvents.f_12329_, SoundSource.PLAYERS,
                0.72F, 1.02F + rank * 0.06F);
        if (rank >= 2) {
            level.m_5594_(null, target.m_20183_(),
                    SoundEvents.f_12528_, SoundSource.PLAYERS,
                    0.52F, 0.92F + rank * 0.05F);
        }
        double y = target.m_20186_() + target.m_20206_() * 0.48;
        level.m_8767_(ParticleTypes.f_123769_,
                target.m_20185_(), y, target.m_20189_(),
                9 + rank * 4, 0.30D, 0.34D, 0.30D, 0.16D);
        level.m_8767_(ParticleTypes.f_123772_,
                target.m_20185_(), y, target.m_20189_(),
                8 + rank * 3, 0.25D, 0.30D, 0.25D, 0.09D);
    }

    private static void triggerSwordfish(
            ServerPlayer player, LivingEntity primary, ServerLevel level, Vec3 look, int rank) {
        // Returns without effect when the look direction is effectively zero, since no dash line
        // can be built from it.
        Vec3 dir = look.m_82541_();
        if (dir.m_82556_() < 1.0e-6D) return;
        // The dash line starts at the primary target's mid-height and runs along the look
        // direction. Example: rank 2 reaches 2.8 + 2.2 = 5.0 blocks.
        double reach = 2.8D + rank * 1.1D;
        Vec3 start = primary.m_20182_().m_82520_(0.0D, primary.m_20206_() * 0.5D, 0.0D);
        Vec3 end = start.m_82549_(dir.m_82490_(reach));
        // The inflated box is only a coarse search. The segment-distance filter below trims it to
        // entities whose box centre lies within 1.05 of the line.
        AABB box = new AABB(start, end).m_82400_(1.05D);
        // Secondary damage is a fraction of one of the player's attribute values: 0.38 at rank 1
        // and 0.54 at rank 3. At most rank entities are hit.
        float secondaryDamage = (float) (player.m_21133_(Attributes.f_22281_)
                * (0.30D + rank * 0.08D));
        int maxSecondaries = rank;
        // Secondary hits land on the closest entities along the dash line past the primary target.
        level.m_6443_(LivingEntity.class, box, living ->
                        living.m_6084_() && living != player && living != primary
                                && !player.m_7307_(living)).stream()
                .filter(living -> distanceToSegment(
                        living.m_20191_().m_82399_(), start, end) <= 1.05D)
                .sorted(Comparator.comparingDouble(living -> living.m_20280_(primary)))
                .limit(maxSecondaries)
                .forEach(living -> SwordArcaneEvents.specialHurt(
                        living, player, secondaryDamage));

        // Keeps 18% of the current motion and adds a launch along the look. Lift is 0.10 plus 45%
        // of any upward launch component, and the launch strength is 0.75 at rank 1 and 1.09 at
        // rank 3.
        Vec3 launch = dir.m_82490_(0.58D + rank * 0.17D);
        Vec3 motion = player.m_20184_();
        player.m_20256_(motion.m_82490_(0.18D).m_82520_(
                launch.f_82479_, 0.10D + Math.max(0.0D, launch.f_82480_) * 0.45D, launch.f_82481_));
        player.f_19864_ = true;
        Vec3 playerStart = player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.52D, 0.0D);
        // Runs i from 0 to 7 + 2·rank with t = i/(8 + 2·rank), so the trail starts at the player
        // and stops just short of the end. At rank 1 that is 10 points, reaching t = 0.9, and
        // every even point gets one extra particle.
        for (int i = 0; i <= 7 + rank * 2; i++) {
            double t = i / (8.0D + rank * 2.0D);
            Vec3 p = playerStart.m_165921_(end, t);
            level.m_8767_(ParticleTypes.f_123772_, p.f_82479_, p.f_82480_, p.f_82481_,
                    4, 0.15D, 0.15D, 0.15D, 0.055D);
            level.m_8767_(ParticleTypes.f_123769_, p.f_82479_, p.f_82480_, p.f_82481_,
                    3, 0.15D, 0.10D, 0.15D, 0.05D);
            if ((i & 1) == 0) {
                level.m_8767_(ParticleTypes.f_123796_, p.f_82479_, p.f_82480_, p.f_82481_,
                        1, 0.07D, 0.05D, 0.07D, 0.015D);
            }
        }
        // The sound event is picked by rank, and only ranks 1 to 3 reach here.
        level.m_5594_(null, player.m_20183_(),
                rank == 1 ? SoundEvents.f_12517_
                        : rank == 2 ? SoundEvents.f_12518_
                        : SoundEvents.f_12519_,
                SoundSource.PLAYERS, 0.92F, 0.88F + rank * 0.05F);
    }

    private static void triggerWitherwrought(ServerPlayer player, LivingEntity target,
                                             ServerLevel level, ItemStack sword, int rank) {
        long now = level.m_46467_();
        // The tag-presence check comes first, so the tag is read only when one exists. Primed
        // means the expiry tick written by death has not yet passed.
        boolean primed = sword.m_41782_()
                && sword.m_41783_().m_128454_(WITHER_PRIME_UNTIL) >= now;
        // An unprimed sword procs with chance 0.21, 0.28 or 0.35 by rank, while a primed sword
        // always procs.
        float chance = 0.14F + rank * 0.07F;
        if (!primed && level.f_46441_.m_188501_() >= chance) {
            return;
        }
        // Example at rank 3: primed gives 145 ticks at amplifier 1, unprimed gives 80 ticks at
        // amplifier 0. Primed ranks 1 and 2 keep amplifier 0.
        int duration = primed ? 70 + rank * 25 : 35 + rank * 15;
        int amplifier = primed && rank >= 3 ? 1 : 0;
        target.m_147207_(new MobEffectInstance(
                MobEffects.f_19615_, duration, amplifier), player);
        level.m_8767_(ParticleTypes.f_123762_,
                target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55D,
                target.m_20189_(), primed ? 18 : 8,
                0.28D, 0.35D, 0.28D, 0.025D);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12559_,
                SoundSource.PLAYERS, primed ? 0.65F : 0.35F,
                primed ? 0.62F : 0.92F);
        // Priming is spent on the first primed proc.
        if (primed) {
            sword.m_41784_().m_128473_(WITHER_PRIME_UNTIL);
            sword.m_41784_().m_128473_(WITHER_PRIME_RANK);
        }
    }

    private static void anchorTeleport(LivingEntity target, ServerLevel level, int rank, ServerPlayer attacker) {
        long now = level.m_46467_();
        // Rank is clamped to 1..3 by the caller, so the default branch is rank 3: 140 ticks.
        long duration = switch (rank) {
            case 1 -> 80L;
            case 2 -> 110L;
            default -> 140L;
        };
        long until = now + duration;
        // Stores the target's current position as the anchor. A later anchoring hit overwrites the
        // position, the expiry, the rank and the attacker.
        CompoundTag data = target.getPersistentData();
        data.m_128356_(EYESUNDER_UNTIL, until);
        data.m_128347_(EYESUNDER_X, target.m_20185_());
        data.m_128347_(EYESUNDER_Y, target.m_20186_());
        data.m_128347_(EYESUNDER_Z, target.m_20189_());
        data.m_128405_(EYESUNDER_RANK, rank);
        data.m_128362_(EYESUNDER_ATTACKER, attacker.m_20148_());
        // The effect lasts 24 + 6·rank ticks, which is 30 to 42 and much shorter than the anchor
        // itself.
        target.m_7292_(new MobEffectInstance(
                MobEffects.f_19597_, 24 + rank * 6, 0, true, false, true));
        attacker.m_5661_(Component.m_237113_("EYESUNDER \u2014 ANCHORED")
                .m_130940_(ChatFormatting.DARK_PURPLE), true);
        level.m_8767_(ParticleTypes.f_123789_,
                target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5D,
                target.m_20189_(), 24 + rank * 6, 0.40D, 0.55D, 0.40D, 0.055D);
        level.m_8767_(ParticleTypes.f_123809_,
                target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5D,
                target.m_20189_(), 10 + rank * 4, 0.34D, 0.48D, 0.34D, 0.08D);
        level.m_5594_(null, target.m_20183_(),
                SoundEvents.f_11859_, SoundSource.PLAYERS,
                0.62F, 0.72F + rank * 0.08F);
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        // Fires for any death credited to a server player and needs a sword in that player's hand.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)
                || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        ItemStack sword = player.m_21205_();
        if (!WeaponCompatibility.isSwordWeapon(sword)) {
            return;
        }

        int wither = Mth.m_14045_(sword.getEnchantmentLevel(
                ModEnchantments.WITHERWROUGHT.get()), 0, 3);
        // Killing an entity of type EntityType.f_20497_ primes the sword for the next 400 ticks.
        if (wither > 0 && event.getEntity().m_6095_() == EntityType.f_20497_) {
            sword.m_41784_().m_128356_(WITHER_PRIME_UNTIL, level.m_46467_() + 400L);
            sword.m_41784_().m_128405_(WITHER_PRIME_RANK, wither);
            player.m_5661_(Component.m_237113_("WITHERWROUGHT \u2014 BLACKENED")
                    .m_130940_(ChatFormatting.DARK_GRAY), true);
            level.m_5594_(null, player.m_20183_(),
                    SoundEvents.f_12560_, SoundSource.PLAYERS, 0.5F, 0.72F);
        }

        int pride = Mth.m_14045_(sword.getEnchantmentLevel(
                ModEnchantments.BLACKSMITHS_PRIDE.get()), 0, 3);
        if (pride > 0 && sword.m_41763_()) {
            long now = level.m_46467_();
            long last = player.getPersistentData().m_128454_(PRIDE_LAST_KILL);
            // A kill within 160 ticks of the previous kill raises the streak by one, up to 5. A
            // longer gap, or no earlier kill, starts over at 1.
            int streak = now - last <= 160L
                    ? Math.min(5, player.getPersistentData().m_128451_(PRIDE_STREAK) + 1)
                    : 1;
            player.getPersistentData().m_128405_(PRIDE_STREAK, streak);
            player.getPersistentData().m_128356_(PRIDE_LAST_KILL, now);
            // Example: pride 1 at streak 1 gives 0.39, while pride 3 at streak 5 gives 0.95 and
            // sits exactly at the cap.
            float repairChance = Math.min(0.95F, 0.15F + pride * 0.20F + streak * 0.04F);
            // Kills never repair the sword beyond 90% condition.
            int pristineCapDamage = Math.max(1, Math.round(sword.m_41776_() * 0.10F));
            // A successful roll repairs one point of damage. With a max of 250 the cap is 25, so a
            // sword at damage 26 drops to 25 and then stops repairing.
            if (sword.m_41773_() > pristineCapDamage
                    && level.f_46441_.m_188501_() < repairChance) {
                sword.m_41721_(Math.max(
                        pristineCapDamage, sword.m_41773_() - 1));
                level.m_8767_(ParticleTypes.f_123748_,
                        player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(),
                        4, 0.20D, 0.25D, 0.20D, 0.02D);
                level.m_5594_(null, player.m_20183_(),
                        SoundEvents.f_11671_, SoundSource.PLAYERS, 0.12F, 1.75F);
            }
            // The streak message shows on every qualifying kill, whether or not a repair happened.
            player.m_5661_(Component.m_237113_(
                    "BLACKSMITH'S PRIDE \u00d7" + streak)
                    .m_130940_(ChatFormatting.YELLOW), true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void teleport(EntityTeleportEvent event) {
        // Non-living entities and client-side events are ignored.
        LivingEntity living = event.getEntity() instanceof LivingEntity l ? l : null;
        if (living == null || !(living.m_9236_() instanceof ServerLevel level)) return;
        // Entities that were never anchored, or whose anchor tick has passed, teleport normally.
        if (living.getPersistentData().m_128454_(EYESUNDER_UNTIL) < level.m_46467_()) return;
        event.setCanceled(true);
        // The stored rank goes through EnchantmentEnablement.rank and is clamped to 1..3 for the
        // effect sizes below.
        int rank = Mth.m_14045_(EnchantmentEnablement.rank(living.getPersistentData(), EYESUNDER_RANK, "eyesunder"), 1, 3);
        level.m_8767_(ParticleTypes.f_123789_,
                living.m_20185_(), living.m_20186_() + living.m_20206_() * 0.5D, living.m_20189_(),
                36 + rank * 8, 0.52D, 0.66D, 0.52D, 0.12D);
        level.m_8767_(ParticleTypes.f_175830_,
                living.m_20185_(), living.m_20186_() + living.m_20206_() * 0.52D, living.m_20189_(),
                12 + rank * 5, 0.34D, 0.42D, 0.34D, 0.10D);
        level.m_5594_(null, living.m_20183_(), SoundEvents.f_11852_,
                SoundSource.PLAYERS, 0.72F, 0.34F);
        level.m_5594_(null, living.m_20183_(), SoundEvents.f_12377_.m_203334_(),
                SoundSource.PLAYERS, 0.34F, 1.35F);
        // Recoil needs the stored attacker UUID to resolve to a server player in this same level;
        // otherwise the teleport is still cancelled but no one is credited.
        if (living.getPersistentData().m_128403_(EYESUNDER_ATTACKER)
                && level.m_8791_(living.getPersistentData().m_128342_(EYESUNDER_ATTACKER)) instanceof ServerPlayer attacker) {
            // Example: an attribute value of 7 at rank 2 gives 7 × 0.54 = 3.78. The value never
            // drops below 2, and it is dealt again on every cancelled teleport.
            float recoil = (float) attacker.m_21133_(Attributes.f_22281_)
                    * (0.30F + rank * 0.12F);
            SwordArcaneEvents.specialHurt(living, attacker, Math.max(2.0F, recoil));
            attacker.m_5661_(Component.m_237113_("EYESUNDER \u2014 ESCAPE DENIED")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        }
    }

    @SubscribeEvent
    public static void anchoredTick(LivingEvent.LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (!(living.m_9236_() instanceof ServerLevel level)) return;
        CompoundTag data = living.getPersistentData();
        long until = data.m_128454_(EYESUNDER_UNTIL);
        // A value of zero or less means this entity carries no anchor, which is the common case on
        // every tick.
        if (until <= 0L) return;
        long now = level.m_46467_();
        // Clearing all six keys once the window passes, or the entity fails the m_6084_ check,
        // makes later ticks take the early return above.
        if (now > until || !living.m_6084_()) {
            data.m_128473_(EYESUNDER_UNTIL); data.m_128473_(EYESUNDER_X); data.m_128473_(EYESUNDER_Y);
            data.m_128473_(EYESUNDER_Z); data.m_128473_(EYESUNDER_RANK); data.m_128473_(EYESUNDER_ATTACKER);
            return;
        }
        // Uses the same rank lookup and clamp as the teleport handler.
        int rank = Mth.m_14045_(EnchantmentEnablement.rank(data, EYESUNDER_RANK, "eyesunder"), 1, 3);
        Vec3 anchor = new Vec3(data.m_128459_(EYESUNDER_X), data.m_128459_(EYESUNDER_Y), data.m_128459_(EYESUNDER_Z));
        // Pull the target back once it strays more than two blocks from its anchor.
        if (living.m_20182_().m_82557_(anchor) > 4.0D) {
            living.m_6021_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
            // Velocity is zeroed after the move so leftover motion does not carry the entity
            // straight back out.
            living.m_20256_(Vec3.f_82478_);
            living.f_19864_ = true;
            level.m_8767_(ParticleTypes.f_123789_,
                    anchor.f_82479_, anchor.f_82480_ + living.m_20206_() * 0.5D,
                    anchor.f_82481_, 28 + rank * 5, 0.40D, 0.50D, 0.40D, 0.09D);
            level.m_5594_(null, living.m_20183_(), SoundEvents.f_12377_.m_203334_(),
                    SoundSource.PLAYERS, 0.55F, 0.72F);
        }
        // Every fifth tick, draws a ring of 6 + 2·rank particles at radius 0.44 + 0.06·rank. The
        // ring rotates by 0.08 radians per tick; at rank 2 that is 10 particles at radius 0.56.
        if ((now % 5L) == 0L) {
            double y = living.m_20186_() + living.m_20206_() * 0.5D;
            for (int i = 0; i < 6 + rank * 2; i++) {
                double a = (Math.PI * 2.0D) * i / (6.0D + rank * 2.0D) + now * 0.08D;
                double r = 0.44D + rank * 0.06D;
                level.m_8767_(ParticleTypes.f_123789_,
                        living.m_20185_() + Math.cos(a) * r, y,
                        living.m_20189_() + Math.sin(a) * r, 1, 0.0D, 0.05D, 0.0D, 0.015D);
            }
        }
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        // Works once per tick, in the END phase, for server players only.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)
                || !(player.m_9236_() instanceof ServerLevel level)) return;
        long now = level.m_46467_();
        ItemStack sword = player.m_21205_();
        ClaimState claim = CLAIMS.get(player.m_20148_());
        // A claim is dropped when it has expired, the held item is no longer a sword, or the sword
        // has lost the enchantment. The knockback-id modifier is removed along with it.
        if (claim != null && (now > claim.expires() || !WeaponCompatibility.isSwordWeapon(sword)
                || sword.getEnchantmentLevel(ModEnchantments.BASTIONS_CLAIM.get()) <= 0)) {
            CLAIMS.remove(player.m_20148_());
            removeClaimResistance(player);
        }
        // Shows a trickle of particles on every fourth tick while the sword stays primed.
        if (WeaponCompatibility.isSwordWeapon(sword) && sword.m_41782_()
                && sword.m_41783_().m_128454_(WITHER_PRIME_UNTIL) >= now
                && (now & 3L) == 0L) {
            level.m_8767_(ParticleTypes.f_123762_,
                    player.m_20185_(), player.m_20186_() + 0.80D, player.m_20189_(), 2,
                    0.22D, 0.30D, 0.22D, 0.010D);
        }

        int swordfish = WeaponCompatibility.isSwordWeapon(sword)
                ? Mth.m_14045_(sword.getEnchantmentLevel(
                ModEnchantments.SWORD_FISH.get()), 0, 3) : 0;
        // Needs a swordfish sword, the player's m_20072_ check, and the cooldown tick to have been
        // reached.
        if (swordfish > 0 && player.m_20072_()
                && now >= player.getPersistentData().m_128454_(SWORD_FISH_READY_AT)) {
            double radius = 5.5D + swordfish;
            // Picks the nearest entity within 5.5 + rank blocks that is alive, not allied with the
            // player, and hostile, a player, or an entity whose m_21188_ is this player. Another
            // player also qualifies only when both its m_7500_ and m_5833_ checks are false.
            LivingEntity target = level.m_6443_(LivingEntity.class,
                            player.m_20191_().m_82400_(radius),
                            living -> living.m_6084_() && living != player
                                    && !player.m_7307_(living)
                                    && (!(living instanceof Player other)
                                    || !other.m_7500_() && !other.m_5833_())
                                    && (living instanceof Enemy
                                    || living instanceof Player
                                    || living.m_21188_() == player))
                    .stream().min(Comparator.comparingDouble(player::m_20280_))
                    .orElse(null);
            if (target != null) {
                // Example: rank 3 deals 2.05 and sets a cooldown of 22 ticks, while rank 1 deals
                // 1.35 and waits 28 ticks. With no target found, no cooldown is set and the search
                // runs again next tick.
                float damage = 1.0F + swordfish * 0.35F;
                SwordArcaneEvents.specialHurt(target, player, damage);
                player.getPersistentData().m_128356_(SWORD_FISH_READY_AT,
                        now + 31L - swordfish * 3L);
                Vec3 start = player.m_20182_().m_82520_(
                        0.0D, player.m_20206_() * 0.58D, 0.0D);
                Vec3 end = target.m_20182_().m_82520_(
                        0.0D, target.m_20206_() * 0.5D, 0.0D);
                // Uses fractions 1/8 to 7/8, so the trail leaves out both endpoints.
                for (int i = 1; i <= 7; i++) {
                    Vec3 point = start.m_165921_(end, i / 8.0D);
                    level.m_8767_(ParticleTypes.f_123772_,
                            point.f_82479_, point.f_82480_, point.f_82481_, 2,
                            0.08D, 0.08D, 0.08D, 0.025D);
                }
                level.m_8767_(ParticleTypes.f_123769_,
                        end.f_82479_, end.f_82480_, end.f_82481_, 7 + swordfish * 2,
                        0.24D, 0.28D, 0.24D, 0.10D);
                level.m_5594_(null, target.m_20183_(),
                        SoundEvents.f_11760_, SoundSource.PLAYERS,
                        0.42F, 1.18F + swordfish * 0.08F);
            }
        }
    }

    /**
     * Replaces rather than adds to any earlier modifier, so the bonus always matches the current
     * stack count.
     */
    private static void applyClaimResistance(ServerPlayer player, ClaimState state) {
        AttributeInstance attribute = player.m_21051_(Attributes.f_22278_);
        if (attribute == null) return;
        attribute.m_22120_(CLAIM_KB_UUID);
        // Example: rank 1 at 3 stacks adds 0.18, and rank 3 at 5 stacks adds 5 × 0.09 = 0.45,
        // exactly the cap.
        double amount = Math.min(0.45D, state.stacks() * (0.045D + state.rank() * 0.015D));
        attribute.m_22118_(new AttributeModifier(
                CLAIM_KB_UUID, "Bastion's Claim", amount, AttributeModifier.Operation.ADDITION));
    }

    /**
     * Removal by the fixed id still works when no modifier is present.
     */
    private static void removeClaimResistance(ServerPlayer player) {
        AttributeInstance attribute = player.m_21051_(Attributes.f_22278_);
        if (attribute != null) attribute.m_22120_(CLAIM_KB_UUID);
    }

    // Distance from a point to the segment between a and b.
    private static double distanceToSegment(Vec3 point, Vec3 a, Vec3 b) {
        // Projects the point onto the line through a and b, and clamping t to 0..1 keeps the
        // nearest point between the endpoints. A near-zero segment falls back to the distance from
        // a.
        Vec3 ab = b.m_82546_(a);
        double length = ab.m_82556_();
        if (length < 1.0e-8D) return point.m_82554_(a);
        double t = Mth.m_14008_(point.m_82546_(a).m_82526_(ab) / length, 0.0D, 1.0D);
        return point.m_82554_(a.m_82549_(ab.m_82490_(t)));
    }

    /**
     * Filled marks for the stacks, then hollow marks for the rest. Example: diamonds(3, 5) gives
     * three filled then two hollow, and the Math.max guards keep String.repeat from receiving a
     * negative count.
     */
    private static String diamonds(int filled, int max) {
        return "\u25c6".repeat(Math.max(0, filled))
                + "\u25c7".repeat(Math.max(0, max - filled));
    }

    /**
     * Clears both in-memory maps so no stale attack or claim carries over, and drops the claim
     * modifier from the leaving player.
     */
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().m_20148_();
        PENDING.remove(id);
        CLAIMS.remove(id);
        if (event.getEntity() instanceof ServerPlayer player) {
            removeClaimResistance(player);
        }
    }
}
