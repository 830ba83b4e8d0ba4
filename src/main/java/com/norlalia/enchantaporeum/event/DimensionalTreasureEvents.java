/*
 * Server-side Forge event handlers that run a set of weapon, trident and armor enchantment
 * effects. Each handler reads a rank through EnchantmentLevels, gates the effect on a cooldown
 * stored in the acting entity's persistent NBT, then changes the hit's damage, harms nearby
 * entities, spawns particles and plays sounds. The Cinderhew, Riftstep and Voidfell melee effects
 * rely on swingCharge, which runs on AttackEntityEvent before the hurt event and records attack
 * strength in SWING_CHARGE. Voidfell, Broodmark and Blazeblood span several ticks: tick handlers
 * count down a delayed strike, steer and expire spawned Endermites, and release stored heat on a
 * fresh crouch.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.ProjectileSourceData;
import com.norlalia.enchantaporeum.network.ModNetwork;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Endermite;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DimensionalTreasureEvents {
    /**
     * Each *_READY key holds the absolute game tick from which its effect may fire again. A
     * handler compares the current tick against it and writes now plus cooldown after it fires, so
     * a key never written reads as 0 and never blocks.
     */
    private static final String CHORUS_READY = "enchantaporeum:chorus_veil_ready";
    private static final String BLAZE_CHARGE = "enchantaporeum:blazeblood_charge";
    private static final String BLAZE_READY = "enchantaporeum:blazeblood_ready";
    /**
     * Crouch state from the previous tick, kept so blazebloodControl can act only on the tick a
     * crouch begins.
     */
    private static final String BLAZE_CROUCHING = "enchantaporeum:blazeblood_crouching";
    private static final String BROOD_READY = "enchantaporeum:broodmark_ready";
    private static final String DRAGONFANG_READY = "enchantaporeum:dragonfang_ready";
    /**
     * Flags set on a ThrownTrident after its first impact effect, so any later impact of the same
     * trident returns at the guard.
     */
    private static final String GHASTCALL_SPENT = "enchantaporeum:ghastcall_spent";
    private static final String CINDERHEW_READY = "enchantaporeum:cinderhew_ready";
    private static final String RIFTSTEP_READY = "enchantaporeum:riftstep_ready";
    private static final String VOIDFELL_READY = "enchantaporeum:voidfell_ready";
    /**
     * Voidfell state written on the struck entity: a tick countdown, the damage of the delayed
     * strike and the UUID of the attacker it is credited to.
     */
    private static final String VOIDFELL_TICKS = "enchantaporeum:voidfell_ticks";
    private static final String VOIDFELL_DAMAGE = "enchantaporeum:voidfell_damage";
    private static final String VOIDFELL_OWNER = "enchantaporeum:voidfell_owner";
    private static final String VOIDTINE_SPENT = "enchantaporeum:voidtine_spent";
    /**
     * MITE marks an Endermite as spawned by Broodmark. The other three keys hold its owner's UUID,
     * the UUID of the entity it should chase and the ticks it has left.
     */
    private static final String MITE = "enchantaporeum:broodmark_mite";
    private static final String MITE_OWNER = "enchantaporeum:broodmark_owner";

    private static final String MITE_TARGET = "enchantaporeum:broodmark_target";
    private static final String MITE_LIFE = "enchantaporeum:broodmark_life";
    // Swing charge read when a melee attack starts, before vanilla resets it ahead of the hurt event.
    private static final Map<UUID, Float> SWING_CHARGE = new HashMap<>();

    private DimensionalTreasureEvents() {
    }


    /**
     * Plays three layered sounds at the owner when a Ghastcall trident enters a server level.
     * Every pitch drops with rank; at rank 2 the pitches are 0.82, 0.67 and 1.05.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void ghastcallThrown(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof ThrownTrident trident)
                || !(event.getLevel() instanceof ServerLevel level) || !(trident.m_19749_() instanceof LivingEntity owner)) return;
        // The enchantment is read from the weapon stack that ProjectileSourceData resolves for the
        // trident, not from the owner's hand at the moment of the throw.
        ItemStack weapon = ProjectileSourceData.weapon(trident, owner, ProjectileSourceData.Family.TRIDENT);
        int rank = EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.GHASTCALL.get(), weapon);
        if (rank <= 0) return;

        level.m_5594_(null, owner.m_20183_(), SoundEvents.f_11924_, SoundSource.PLAYERS,
                0.85F, 0.92F - (float) rank * 0.05F);
        level.m_5594_(null, owner.m_20183_(), SoundEvents.f_11924_, SoundSource.PLAYERS,
                0.58F, 0.72F - (float) rank * 0.025F);
        level.m_5594_(null, owner.m_20183_(), SoundEvents.f_11924_, SoundSource.PLAYERS,
                0.42F, 1.12F - (float) rank * 0.035F);
    }
    /**
     * Runs at HIGH priority, so the Blazeblood reduction changes the amount that the Chorus Veil
     * check and the LOWEST-priority attack handlers see.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void armorRelics(LivingHurtEvent event) {
        LivingEntity wearer = event.getEntity();
        if (!(wearer.m_9236_() instanceof ServerLevel level)) return;
        // armorLevel takes the highest level across the wearer's pieces, so two Blazeblood pieces
        // do not stack.
        int blaze = armorLevel(wearer, ModEnchantments.BLAZEBLOOD.get());
        if (blaze > 0 && event.getSource().m_269533_(DamageTypeTags.f_268745_)) {
            // Cuts tagged damage by 10% per rank. For example, at rank 3 a 10-point hit becomes 7.
            event.setAmount(event.getAmount() * (1.0F - 0.1F * blaze));

            // Each qualifying hit adds one heat charge, capped at 3, for blazebloodControl to
            // release later.
            storeBlazeHeat(level, wearer, blaze);
        }

        int chorus = armorLevel(wearer, ModEnchantments.CHORUS_VEIL.get());
        if (chorus <= 0) return;

        // Compares the post-hit health with the threshold after any Blazeblood reduction above,
        // because that reduction has already been written into the event.
        boolean lethal = !(wearer.m_21223_() - event.getAmount() > wearer.m_21233_() * 0.45F);
        // Chorus Veil fires when the hit would leave the wearer at or below 45% of max health, not
        // only on a killing blow. For example, with max health 20, health 12 and a 4-point hit, 8
        // ≤ 9, so it triggers. The stored key holds an absolute game time, and a missing key reads
        // as 0, so the first trigger is always allowed. A wearer who slips away is not hit.
        if (lethal && level.m_46467_() >= wearer.getPersistentData().m_128454_(CHORUS_READY)
                && chorusEscape(level, wearer, chorus)) {
            event.setCanceled(true);
        }
    }

    /**
     * Runs for melee and arrow hits alike, because sourceWeapon resolves the bow-like weapon
     * behind an arrow. A self-inflicted hit or an attacker that is not living returns at once.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void broodmarkHit(LivingHurtEvent event) {
        LivingEntity owner = event.getSource().m_7639_() instanceof LivingEntity living ? living : null;
        if (owner == null || owner == event.getEntity() || !(owner.m_9236_() instanceof ServerLevel level)) return;
        ItemStack weapon = sourceWeapon(event, owner);
        int rank = EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.BROODMARK.get(), weapon);
        if (rank <= 0 || level.m_46467_() < owner.getPersistentData().m_128454_(BROOD_READY)) return;
        // Cooldown is 60 ticks less 10 per rank, floored at 20: 50 at rank 1, 30 at rank 3, 20
        // from rank 4 up. It is consumed even when summonBrood spawns nothing because the mite cap
        // is reached.
        owner.getPersistentData().m_128356_(BROOD_READY, level.m_46467_() + Math.max(20L, 60L - rank * 10L));
        summonBrood(level, owner, event.getEntity(), rank);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void dragonfangHit(LivingHurtEvent event) {
        // Requires the direct source to be the player, so projectile hits never trigger
        // Dragonfang.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer owner)
                || event.getSource().m_7640_() != owner) return;
        int rank = EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.DRAGONFANG.get(), owner.m_21205_());

        ServerLevel level = owner.m_284548_();
        long now = level.m_46467_();
        if (rank <= 0 || now < owner.getPersistentData().m_128454_(DRAGONFANG_READY)) return;
        // Cooldown is 90 ticks less 15 per rank, so rank 3 gives 45 ticks. The struck entity also
        // takes 0.5 extra damage per rank.
        long cooldown = 90L - rank * 15L;
        owner.getPersistentData().m_128356_(DRAGONFANG_READY, now + cooldown);

        CooldownDisplayManager.start(owner, "dragonfang", "Dragonfang", now, now + cooldown);
        event.setAmount(event.getAmount() + rank * 0.5F);

        EnchantmentDeathMessages.markEnchantment(event.getEntity(), ModEnchantments.DRAGONFANG.get(), owner);
        Vec3 forward = owner.m_20154_().m_82542_(1.0, 0.0, 1.0);
        if (forward.m_82556_() > 0.01) forward = forward.m_82541_();
        // Candidates lie in the struck entity's box grown by 2.4 plus 0.7 per rank. Each must be
        // alive, must be neither the owner nor the struck entity, and must not be allied with the
        // owner.
        AABB area = event.getEntity().m_20191_().m_82400_(2.4D + rank * 0.7D);

        for (LivingEntity target : level.m_6443_(LivingEntity.class, area,
                living -> living != owner && living != event.getEntity()
                        && living.m_6084_() && !living.m_7307_(owner))) {
            Vec3 toward = target.m_20182_().m_82546_(owner.m_20182_()).m_82542_(1.0, 0.0, 1.0);
            // A candidate is hit when it is in front of the owner, with a dot product of at least
            // 0.15 (within about 81 degrees of facing), or when either flattened vector is too
            // short to give a direction. Each hit deals 1 plus 0.75 per rank, so 3.25 at rank 3.
            if (toward.m_82556_() <= 0.01 || forward.m_82556_() <= 0.01
                    || toward.m_82541_().m_82526_(forward) >= 0.15) {
                EnchantmentDeathMessages.markEnchantment(target, ModEnchantments.DRAGONFANG.get(), owner);
                target.m_6469_(level.m_269111_().m_269075_(owner), 1.0F + rank * 0.75F);
            }
        }

        // Draws a particle trail from just below the owner's eye point to the struck entity's. The
        // point count is max(5, length × 3) plus one, so a 4-block path gives 13 points.
        Vec3 start = owner.m_146892_().m_82520_(0.0, -0.35, 0.0);
        Vec3 path = event.getEntity().m_146892_().m_82546_(start);
        int steps = Math.max(5, (int) (path.m_82553_() * 3.0));
        for (int i = 0; i <= steps; i++) {
            Vec3 point = start.m_82549_(path.m_82490_((double) i / steps));
            level.m_8767_(ParticleTypes.f_123799_, point.f_82479_, point.f_82480_, point.f_82481_,
                    2, 0.08, 0.08, 0.08, 0.015);
        }
        level.m_5594_(null, event.getEntity().m_20183_(), SoundEvents.f_11894_,
                SoundSource.PLAYERS, 0.38F, 1.45F - rank * 0.08F);
    }

    @SubscribeEvent
    public static void swingCharge(AttackEntityEvent event) {
        // Overwrites the player's entry on each attack, so the hurt handlers read the latest
        // swing. A player who has never attacked has no entry and reads 0 through getOrDefault,
        // which fails the 0.9 threshold.
        SWING_CHARGE.put(event.getEntity().m_20148_(), event.getEntity().m_36403_(0.5F));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void cinderhewHit(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer owner)
                || event.getSource().m_7640_() != owner) return;
        int rank = EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.CINDERHEW.get(), owner.m_21205_());

        ServerLevel level = owner.m_284548_();
        long now = level.m_46467_();
        // Only a near-full swing of at least 0.9 triggers Cinderhew, and the cooldown is checked
        // after the charge, so a weak swing leaves the cooldown untouched.
        if (rank <= 0 || SWING_CHARGE.getOrDefault(owner.m_20148_(), 0.0F) < 0.9F
                || now < owner.getPersistentData().m_128454_(CINDERHEW_READY)) return;
        // Cooldown is 70 ticks less 10 per rank (50 at rank 2). The struck entity takes 0.6 extra
        // damage per rank, and m_20254_ is called with 1 + rank.
        long cooldown = 70L - rank * 10L;
        owner.getPersistentData().m_128356_(CINDERHEW_READY, now + cooldown);

        CooldownDisplayManager.start(owner, "cinderhew", "Cinderhew", now, now + cooldown);
        event.setAmount(event.getAmount() + 0.6F * rank);
        LivingEntity struck = event.getEntity();
        struck.m_20254_(1 + rank);

        EnchantmentDeathMessages.markEnchantment(struck, ModEnchantments.CINDERHEW.get(), owner);
        Vec3 origin = struck.m_146892_();
        Vec3 forward = owner.m_20154_().m_82541_();
        // Sparks step 0.45 blocks per step along the owner's look direction from the struck
        // entity, for 5 + rank steps, widening by 0.035 each step. At rank 2 that is 7 steps
        // reaching 3.15 blocks, with spread growing from 0.155 to 0.365.
        for (int step = 1; step <= 5 + rank; step++) {
            Vec3 point = origin.m_82549_(forward.m_82490_(step * 0.45D));
            double width = 0.12D + step * 0.035D;
            level.m_8767_(ParticleTypes.f_123744_, point.f_82479_, point.f_82480_, point.f_82481_,
                    3, width, width, width, 0.025D);
            level.m_8767_(ParticleTypes.f_123762_, point.f_82479_, point.f_82480_, point.f_82481_,
                    1, width, width, width, 0.01D);
        }
        level.m_5594_(null, struck.m_20183_(), SoundEvents.f_11705_,
                SoundSource.PLAYERS, 0.6F, 1.18F - rank * 0.08F);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void riftstepHit(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer owner)
                || event.getSource().m_7640_() != owner) return;
        int rank = EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.RIFTSTEP.get(), owner.m_21205_());

        ServerLevel level = owner.m_284548_();
        long now = level.m_46467_();
        if (rank <= 0 || SWING_CHARGE.getOrDefault(owner.m_20148_(), 0.0F) < 0.9F
                || now < owner.getPersistentData().m_128454_(RIFTSTEP_READY)) return;

        LivingEntity target = event.getEntity();
        // Looks for a spot behind the target at 1.15 plus 0.12 per rank. If none passes, the
        // handler returns before moving the player or starting the cooldown, so a blocked Riftstep
        // costs nothing.
        Vec3 destination = safeBackstabPosition(level, owner, target, 1.15D + rank * 0.12D);
        if (destination == null) return;

        // The departure point is saved before the teleport, because the particles and the first
        // sound must play where the player stood.
        Vec3 departure = owner.m_20182_();
        owner.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
        owner.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_146892_());
        // Cooldown is 140 ticks less 20 per rank (80 at rank 3). The hit gains 0.75 plus 0.75 per
        // rank, so +3.0 at rank 3.
        long cooldown = 140L - rank * 20L;
        owner.getPersistentData().m_128356_(RIFTSTEP_READY, now + cooldown);

        CooldownDisplayManager.start(owner, "riftstep", "Riftstep", now, now + cooldown);
        event.setAmount(event.getAmount() + 0.75F + rank * 0.75F);

        EnchantmentDeathMessages.markEnchantment(target, ModEnchantments.RIFTSTEP.get(), owner);
        level.m_8767_(ParticleTypes.f_123789_, departure.f_82479_, departure.f_82480_ + owner.m_20206_() * 0.5D,
                departure.f_82481_, 22 + rank * 5, 0.28D, 0.55D, 0.28D, 0.08D);
        level.m_8767_(ParticleTypes.f_123799_, destination.f_82479_,
                destination.f_82480_ + owner.m_20206_() * 0.5D, destination.f_82481_,
                12 + rank * 4, 0.20D, 0.45D, 0.20D, 0.025D);
        level.m_5594_(null, BlockPos.m_274446_(departure), SoundEvents.f_11757_,
                SoundSource.PLAYERS, 0.6F, 1.2F);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12313_,
                SoundSource.PLAYERS, 0.7F, 0.82F + rank * 0.08F);
    }

    /**
     * Returns a standing spot for the player at the given distance behind the target along the
     * target's horizontal facing, or null when none passes the checks.
     */
    private static Vec3 safeBackstabPosition(ServerLevel level, ServerPlayer player,
                                             LivingEntity target, double distance) {
        // When the target faces almost straight up or down, its flattened facing is near zero, so
        // the direction from player to target is used instead. A player standing at the target's
        // exact x and z gives null.
        Vec3 facing = target.m_20154_().m_82542_(1.0, 0.0, 1.0);
        if (facing.m_82556_() < 0.01D) {
            facing = target.m_20182_().m_82546_(player.m_20182_()).m_82542_(1.0, 0.0, 1.0);
        }
        if (facing.m_82556_() < 0.01D) return null;

        Vec3 horizontal = facing.m_82541_();
        // Example: a target at (10, 64, 10) facing +x with distance 1.27 gives wanted = (8.73, 64,
        // 10).
        Vec3 wanted = target.m_20182_().m_82546_(horizontal.m_82490_(distance));
        BlockPos base = BlockPos.m_274446_(wanted);
        // Feet heights are tried in the order same block, one up, one down, two up. The first
        // height whose floor block passes the upward-face check and where the player's box fits is
        // returned, keeping wanted's x and z and snapping y to the block.
        for (int offset : new int[]{0, 1, -1, 2}) {
            BlockPos feet = new BlockPos(base.m_123341_(), base.m_123342_() + offset, base.m_123343_());
            BlockPos floor = feet.m_7495_();
            if (!level.m_8055_(floor).m_60783_(level, floor, Direction.UP)) continue;
            Vec3 candidate = new Vec3(wanted.f_82479_, feet.m_123342_(), wanted.f_82481_);
            // The player's current box is shifted by the offset to the candidate, so the collision
            // test uses the player's real size.
            AABB moved = player.m_20191_().m_82383_(candidate.m_82546_(player.m_20182_()));
            if (level.m_45756_(player, moved)) return candidate;
        }
        return null;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void voidfellHit(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer owner)
                || event.getSource().m_7640_() != owner) return;
        int rank = EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.VOIDFELL.get(), owner.m_21205_());

        ServerLevel level = owner.m_284548_();
        long now = level.m_46467_();
        if (rank <= 0 || SWING_CHARGE.getOrDefault(owner.m_20148_(), 0.0F) < 0.9F
                || now < owner.getPersistentData().m_128454_(VOIDFELL_READY)) return;

        // Cooldown is 100 ticks less 10 per rank. The delayed strike deals 1 plus 0.75 per rank
        // and is handled by voidfellEcho 12 ticks later.
        long cooldown = 100L - rank * 10L;
        owner.getPersistentData().m_128356_(VOIDFELL_READY, now + cooldown);
        CooldownDisplayManager.start(owner, "voidfell", "Voidfell", now, now + cooldown);

        // All three values go on the struck entity, so a later Voidfell hit on that entity, from
        // any attacker, overwrites them and restarts the countdown.
        CompoundTag data = event.getEntity().getPersistentData();
        data.m_128405_(VOIDFELL_TICKS, 12);
        data.m_128350_(VOIDFELL_DAMAGE, 1.0F + rank * 0.75F);
        data.m_128362_(VOIDFELL_OWNER, owner.m_20148_());
        Vec3 center = event.getEntity().m_146892_();
        // The first cleave is drawn through the struck entity at the owner's m_146908_ angle in
        // radians, with reach growing 0.12 per rank.
        voidfellCleave(level, center, Math.toRadians(owner.m_146908_()), 0.8D + rank * 0.12D);
        level.m_8767_(ParticleTypes.f_123789_, center.f_82479_, center.f_82480_, center.f_82481_,
                12 + rank * 4, 0.16D, 0.28D, 0.16D, 0.02D);
        level.m_5594_(null, event.getEntity().m_20183_(), SoundEvents.f_11859_,
                SoundSource.PLAYERS, 0.4F, 1.45F - rank * 0.08F);
    }

    @SubscribeEvent
    public static void voidfellEcho(LivingEvent.LivingTickEvent event) {
        LivingEntity target = event.getEntity();
        if (!(target.m_9236_() instanceof ServerLevel level)) return;
        CompoundTag data = target.getPersistentData();
        // A missing countdown reads as 0, so most entities leave here. At 0 the key is left in
        // place as 0, so the strike cannot repeat.
        int ticks = data.m_128451_(VOIDFELL_TICKS);
        if (ticks <= 0) return;

        ticks--;
        data.m_128405_(VOIDFELL_TICKS, ticks);
        // While ticks remain, a shrinking ring of 12 particles is drawn on every third tick (9, 6
        // and 3), with radii 0.82, 0.64 and 0.46. The phase rotates 0.38 radian per tick.
        if (ticks > 0) {
            if (ticks % 3 == 0) {
                Vec3 center = target.m_146892_();
                double radius = 0.28D + (ticks / 12.0D) * 0.72D;
                double phase = ticks * 0.38D;
                for (int i = 0; i < 12; i++) {
                    double angle = phase + Math.PI * 2.0 * i / 12.0D;
                    double y = center.f_82480_ + Math.sin(angle * 2.0D) * 0.3D;
                    level.m_8767_(ParticleTypes.f_123789_,
                            center.f_82479_ + Math.cos(angle) * radius, y,
                            center.f_82481_ + Math.sin(angle) * radius, 1, 0, 0, 0, 0);
                }
            }
            return;
        }

        // Reached only on the tick the countdown reaches 0. The owner is looked up by UUID in this
        // level, so an owner in another level or no longer present resolves to null.
        float damage = data.m_128457_(VOIDFELL_DAMAGE);
        Entity source = data.m_128403_(VOIDFELL_OWNER) ? level.m_8791_(data.m_128342_(VOIDFELL_OWNER)) : null;
        // The damage and owner keys are removed before the strike, so they never outlive it even
        // when no damage is dealt.
        data.m_128473_(VOIDFELL_DAMAGE);
        data.m_128473_(VOIDFELL_OWNER);
        Vec3 center = target.m_146892_();
        double facing = Math.toRadians(target.m_146908_());
        // Two cleaves crossed at plus and minus 45 degrees around the target's own facing mark the
        // delayed strike. The visuals play even when the damage below is skipped.
        voidfellCleave(level, center, facing + Math.PI * 0.25D, 1.15D);
        voidfellCleave(level, center, facing - Math.PI * 0.25D, 1.15D);
        level.m_8767_(ParticleTypes.f_123799_, center.f_82479_, center.f_82480_, center.f_82481_,
                24, 0.28D, 0.45D, 0.28D, 0.035D);
        level.m_8767_(ParticleTypes.f_123747_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0, 0, 0, 0);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_11852_,
                SoundSource.PLAYERS, 0.55F, 0.7F);

        // Damage applies only when the owner resolved to a living, alive entity and the target is
        // still alive. A player owner and any other owner use different damage-source builders.
        if (source instanceof LivingEntity owner && owner.m_6084_() && target.m_6084_()) {
            EnchantmentDeathMessages.markEnchantment(target, ModEnchantments.VOIDFELL.get(), owner);
            target.m_6469_(owner instanceof Player player
                    ? level.m_269111_().m_269104_(null, player)
                    : level.m_269111_().m_269333_(owner), damage);
        }
    }

    /**
     * Draws 15 particles on a slanted line through center. It runs horizontally from -reach to
     * +reach along the rotation angle and vertically from -0.72 to +0.72, alternating two particle
     * types on even and odd steps.
     */
    private static void voidfellCleave(ServerLevel level, Vec3 center, double rotation, double reach) {
        double xAxis = Math.cos(rotation);
        double zAxis = Math.sin(rotation);
        for (int i = -7; i <= 7; i++) {
            double along = i / 7.0D;
            double x = center.f_82479_ + xAxis * along * reach;
            double y = center.f_82480_ + along * 0.72D;
            double z = center.f_82481_ + zAxis * along * reach;
            level.m_8767_(i % 2 == 0 ? ParticleTypes.f_123799_ : ParticleTypes.f_123789_,
                    x, y, z, 1, 0, 0, 0, 0.01D);
        }
    }
    /**
     * The flag is set before any effect, so a trident triggers Voidtine at most once. Ghastcall
     * keeps a separate flag, so a trident carrying both enchantments runs both on the same impact.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void voidtineImpact(ProjectileImpactEvent event) {
        if (!(event.getProjectile() instanceof ThrownTrident trident)
                || !(trident.m_9236_() instanceof ServerLevel level)
                || trident.getPersistentData().m_128471_(VOIDTINE_SPENT)
                || !(trident.m_19749_() instanceof LivingEntity owner)) return;
        ItemStack weapon = ProjectileSourceData.weapon(trident, owner, ProjectileSourceData.Family.TRIDENT);
        int rank = EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.VOIDTINE.get(), weapon);
        if (rank <= 0) return;
        trident.getPersistentData().m_128379_(VOIDTINE_SPENT, true);
        Vec3 center = event.getRayTraceResult().m_82450_();
        double radius = 2.4D + rank * 0.65D;
        for (LivingEntity target : level.m_6443_(LivingEntity.class,
                new AABB(center, center).m_82400_(radius),
                living -> living != owner && living.m_6084_() && !living.m_7307_(owner))) {
            // The offset to the impact point has its vertical part scaled by 0.35. An entity 2
            // blocks straight above the point therefore measures 0.7 and is treated as close.
            Vec3 inward = center.m_82546_(target.m_20182_()).m_82542_(1.0D, 0.35D, 1.0D);
            double distance = inward.m_82553_();
            if (distance > radius) continue;
            if (inward.m_82556_() > 0.01D) {
                // The pull toward the point has a strength of 0.35 plus 0.1 per rank, plus a fixed
                // 0.12 upward. It is skipped when the offset is too short to normalize.
                inward = inward.m_82541_().m_82490_(0.35D + rank * 0.10D);
                target.m_5997_(inward.f_82479_, 0.12D + inward.f_82480_, inward.f_82481_);
            }
            // Damage falls off linearly to 75% at the edge. At rank 2 (radius 3.7), a target at
            // 1.85 takes 2.95 × 0.875 ≈ 2.58.
            float damage = (1.25F + rank * 0.85F) * (float) (1.0D - 0.25D * distance / radius);
            EnchantmentDeathMessages.markEnchantment(target, ModEnchantments.VOIDTINE.get(), owner);
            target.m_6469_(owner instanceof Player player
                    ? level.m_269111_().m_269104_(trident, player)
                    : level.m_269111_().m_269333_(owner), damage);
        }
        // The edge ring uses 24 plus 8 points per rank, evenly spaced at the blast radius, and
        // wobbles vertically with three peaks per turn.
        int points = 24 + rank * 8;
        for (int i = 0; i < points; i++) {
            double angle = Math.PI * 2.0D * i / points;
            Vec3 ring = center.m_82520_(Math.cos(angle) * radius, 0.12D + Math.sin(angle * 3.0D) * 0.18D,
                    Math.sin(angle) * radius);
            level.m_8767_(ParticleTypes.f_123789_, ring.f_82479_, ring.f_82480_, ring.f_82481_, 1, 0, 0, 0, 0.02D);
        }
        level.m_8767_(ParticleTypes.f_123799_, center.f_82479_, center.f_82480_, center.f_82481_,
                16 + rank * 6, radius * 0.18D, 0.25D, radius * 0.18D, 0.03D);
        level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11859_, SoundSource.PLAYERS,
                0.7F, 0.72F + rank * 0.08F);
    }

    // ── Ghastcall ─────────────────────────────────────────────────────────────

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void ghastcallImpact(ProjectileImpactEvent event) {
        if (!(event.getProjectile() instanceof ThrownTrident trident)
                || !(trident.m_9236_() instanceof ServerLevel level)
                || trident.getPersistentData().m_128471_(GHASTCALL_SPENT)
                || !(trident.m_19749_() instanceof LivingEntity owner)) return;
        ItemStack weapon = ProjectileSourceData.weapon(trident, owner, ProjectileSourceData.Family.TRIDENT);
        int rank = EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.GHASTCALL.get(), weapon);
        if (rank <= 0) return;
        // Marked spent before the blast, so any later impact of this trident returns at the guard.
        trident.getPersistentData().m_128379_(GHASTCALL_SPENT, true);
        Vec3 center = event.getRayTraceResult().m_82450_();
        double radius = 2.0D + rank * 0.7D;
        for (LivingEntity target : level.m_6443_(LivingEntity.class,
                new AABB(center, center).m_82400_(radius),
                living -> living != owner && living.m_6084_() && !living.m_7307_(owner))) {
            // Distance is true 3D distance from the entity's position to the impact point, unlike
            // Voidtine's flattened measure.
            double distance = Math.sqrt(target.m_20238_(center));
            if (distance > radius) continue;
            // Damage falls to 70% at the edge. At rank 3 (radius 4.1) that is 5.75 at the center
            // and 4.025 at the edge. Each hit target also gets m_20254_ called with 1 + rank.
            float damage = (2.0F + rank * 1.25F) * (float) (1.0D - 0.30D * distance / radius);
            EnchantmentDeathMessages.markEnchantment(target, ModEnchantments.GHASTCALL.get(), owner);
            target.m_6469_(owner instanceof Player player
                    ? level.m_269111_().m_269104_(trident, player)
                    : level.m_269111_().m_269333_(owner), damage);
            target.m_20254_(1 + rank);
            // The push is horizontal, away from the point, with a strength of 0.24 plus 0.08 per
            // rank and a fixed 0.18 upward. A target directly on the point is not pushed.
            Vec3 away = target.m_20182_().m_82546_(center).m_82542_(1.0D, 0.0D, 1.0D);
            if (away.m_82556_() > 0.01D) {
                away = away.m_82541_().m_82490_(0.24D + rank * 0.08D);
                target.m_5997_(away.f_82479_, 0.18D, away.f_82481_);
            }
        }
        level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_, center.f_82481_,
                2 + rank, 0.30D, 0.25D, 0.30D, 0.02D);
        level.m_8767_(ParticleTypes.f_123744_, center.f_82479_, center.f_82480_, center.f_82481_,
                18 + rank * 8, radius * 0.30D, radius * 0.25D, radius * 0.30D, 0.07D);
        level.m_8767_(ParticleTypes.f_123755_, center.f_82479_, center.f_82480_, center.f_82481_,
                10 + rank * 5, radius * 0.25D, radius * 0.20D, radius * 0.25D, 0.04D);
        level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11923_,
                SoundSource.PLAYERS, 0.9F, 0.82F - rank * 0.06F);
        level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11913_,
                SoundSource.PLAYERS, 0.65F, 1.0F - rank * 0.07F);
    }

    // ── Broodmark ─────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void broodTick(LivingEvent.LivingTickEvent event) {
        // Only Endermites carrying the Broodmark flag, in a server level, are handled. Other
        // entities return at once.
        if (!(event.getEntity() instanceof Endermite mite)
                || !mite.getPersistentData().m_128471_(MITE)
                || !(mite.m_9236_() instanceof ServerLevel level)) return;
        CompoundTag data = mite.getPersistentData();
        // A missing life key reads as 0 and becomes -1, so a flagged mite without one is removed
        // on its first tick.
        int life = data.m_128451_(MITE_LIFE) - 1;
        data.m_128405_(MITE_LIFE, life);

        Entity owner = data.m_128403_(MITE_OWNER) ? level.m_8791_(data.m_128342_(MITE_OWNER)) : null;
        Entity target = data.m_128403_(MITE_TARGET) ? level.m_8791_(data.m_128342_(MITE_TARGET)) : null;
        // The mite is removed once its life runs out, or as soon as its owner cannot be found in
        // this level, is not a living entity or is dead.
        if (life <= 0 || !(owner instanceof LivingEntity livingOwner) || !livingOwner.m_6084_()) {
            mite.m_146870_();
            return;
        }

        // The target is reassigned on every tick, overriding any choice the mite's own AI makes.
        // The mite keeps chasing only a live target that is neither the owner nor allied with the
        // owner; otherwise its target is cleared.
        if (target instanceof LivingEntity livingTarget && livingTarget.m_6084_()
                && livingTarget != livingOwner && !livingTarget.m_7307_(livingOwner)) {
            mite.m_6710_(livingTarget);
        } else {
            mite.m_6710_(null);
        }
    }

    // ── Blazeblood ────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void blazebloodControl(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        int rank = armorLevel(player, ModEnchantments.BLAZEBLOOD.get());

        // The crouch state is recorded before the rank check, so swapping armor on or off
        // mid-crouch cannot turn a held crouch into a fresh one.
        CompoundTag data = player.getPersistentData();
        boolean crouching = player.m_6047_();
        boolean wasCrouching = data.m_128471_(BLAZE_CROUCHING);
        data.m_128379_(BLAZE_CROUCHING, crouching);
        if (rank <= 0) return;

        // Every 10 ticks, one orbiting particle per stored charge circles the player's feet at
        // radius 0.48, with the charges evenly spaced.
        int charge = Math.min(3, data.m_128451_(BLAZE_CHARGE));
        if (charge > 0 && player.f_19797_ % 10 == 0) {
            double angle = player.f_19797_ * 0.12D;
            for (int i = 0; i < charge; i++) {
                double orbit = angle + Math.PI * 2.0D * i / charge;
                player.m_284548_().m_8767_(ParticleTypes.f_123744_,
                        player.m_20185_() + Math.cos(orbit) * 0.48D, player.m_20186_() + 0.18D,
                        player.m_20189_() + Math.sin(orbit) * 0.48D, 1, 0, 0.015, 0, 0);
            }
        }

        // Venting needs a crouch that starts this tick, at least one charge and an expired
        // cooldown. Holding crouch does not vent again.
        if (!crouching || wasCrouching || charge <= 0
                || player.m_284548_().m_46467_() < data.m_128454_(BLAZE_READY)) return;
        ventBlazeblood(player.m_284548_(), player, rank, charge);
    }

    /**
     * Runs at HIGHEST priority on attacks whose attacker is a Broodmark mite. Attacks on the
     * owner, or on anything allied with the owner, are cancelled; other victims are tagged so a
     * death is credited to Broodmark.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void protectBroodOwner(LivingAttackEvent event) {
        if (!(event.getSource().m_7639_() instanceof Endermite mite)
                || !mite.getPersistentData().m_128471_(MITE)
                || !mite.getPersistentData().m_128403_(MITE_OWNER)) return;
        // Outside a server level the owner stays null. The equality test then cannot match a real
        // entity, so such an attack is neither cancelled nor tagged.
        Entity owner = mite.m_9236_() instanceof ServerLevel level
                ? level.m_8791_(mite.getPersistentData().m_128342_(MITE_OWNER)) : null;
        if (event.getEntity() == owner || (owner != null && event.getEntity().m_7307_(owner))) {
            event.setCanceled(true);
        } else if (owner instanceof LivingEntity living) {
            EnchantmentDeathMessages.markEnchantment(event.getEntity(), ModEnchantments.BROODMARK.get(), living);
        }
    }

    @SubscribeEvent
    public static void noMiteDrops(LivingDropsEvent event) {
        // Flagged mites drop no items and no experience, so Broodmark cannot be farmed for loot.
        if (event.getEntity().getPersistentData().m_128471_(MITE)) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void noMiteExperience(LivingExperienceDropEvent event) {
        if (event.getEntity().getPersistentData().m_128471_(MITE)) event.setDroppedExperience(0);
    }

    /**
     * Makes up to 12 random teleport attempts and stops at the first that m_20984_ reports as
     * moved. Returns false, with no cooldown and no burst, when all fail, so the caller lets the
     * hit land.
     */
    private static boolean chorusEscape(ServerLevel level, LivingEntity wearer, int rank) {
        Vec3 origin = wearer.m_20182_();
        boolean moved = false;
        for (int attempt = 0; attempt < 12 && !moved; attempt++) {
            // x and z spread around the wearer by up to reach each way, with reach equal to 5 plus
            // 3 per rank (11 at rank 2). y varies by a few blocks up or down.
            double reach = 5.0D + rank * 3.0D;
            double x = wearer.m_20185_() + (wearer.m_217043_().m_188500_() - 0.5D) * reach * 2.0D;
            double y = wearer.m_20186_() + wearer.m_217043_().m_188503_(7) - 3.0D;
            double z = wearer.m_20189_() + (wearer.m_217043_().m_188500_() - 0.5D) * reach * 2.0D;
            moved = wearer.m_20984_(x, y, z, true);
        }
        if (!moved) return false;

        // Cooldown is 200 ticks less 30 per rank, so 140 at rank 2, and it starts only after a
        // successful move.
        long cooldown = 200L - rank * 30L;
        wearer.getPersistentData().m_128356_(CHORUS_READY, level.m_46467_() + cooldown);
        if (wearer instanceof ServerPlayer player) {
            CooldownDisplayManager.start(player, "chorus_veil", "Chorus Veil",
                    level.m_46467_(), level.m_46467_() + cooldown);
        }

        // Create the brief counter-burst as we slip out of view.
        for (LivingEntity target : level.m_6443_(LivingEntity.class,
                new AABB(origin, origin).m_82400_(2.0D + rank * 0.35D),
                living -> living != wearer && !living.m_7307_(wearer))) {
            // The burst hits non-allies around the original spot, saved before the teleport, in a
            // box grown by 2.0 plus 0.35 per rank, for 1 + rank damage.
            EnchantmentDeathMessages.markEnchantment(target, ModEnchantments.CHORUS_VEIL.get(), wearer);
            target.m_6469_(wearer instanceof Player player
                    ? level.m_269111_().m_269104_(null, player)
                    : level.m_269111_().m_269333_(wearer), 1.0F + rank);
        }

        // One particle burst plays at the departure point and one at the wearer's new position.
        level.m_8767_(ParticleTypes.f_123799_, origin.f_82479_, origin.f_82480_ + 1.0, origin.f_82481_,
                28 + rank * 9, 0.8, 0.7, 0.8, 0.055);
        level.m_8767_(ParticleTypes.f_123760_, wearer.m_20185_(), wearer.m_20186_() + 1.0,
                wearer.m_20189_(), 34, 0.55, 0.8, 0.55, 0.18);
        level.m_5594_(null, wearer.m_20183_(), SoundEvents.f_11757_,
                SoundSource.PLAYERS, 1.0F, 0.85F + rank * 0.06F);
        return true;
    }

    /**
     * Adds one heat charge, capped at 3. The particle count (3 + charge) and the sound pitch rise
     * with charge. Players are sent the value charge × 4, which is 4, 8 or 12.
     */
    private static void storeBlazeHeat(ServerLevel level, LivingEntity wearer, int rank) {
        CompoundTag data = wearer.getPersistentData();
        int charge = Math.min(3, data.m_128451_(BLAZE_CHARGE) + 1);
        data.m_128405_(BLAZE_CHARGE, charge);
        level.m_8767_(ParticleTypes.f_123744_, wearer.m_20185_(), wearer.m_20186_() + 0.55D, wearer.m_20189_(),
                3 + charge, 0.28, 0.30, 0.28, 0.025);
        level.m_5594_(null, wearer.m_20183_(), SoundEvents.f_11701_, SoundSource.PLAYERS,
                0.32F, 0.85F + charge * 0.12F);
        if (wearer instanceof ServerPlayer player) {
            ModNetwork.sendCooldown(player, "Blazeblood Heat", charge * 4, false);
        }
    }


    /**
     * Clears the charge first, so venting consumes all stored heat.
     */
    private static void ventBlazeblood(ServerLevel level, LivingEntity wearer, int rank, int charge) {
        CompoundTag data = wearer.getPersistentData();
        data.m_128405_(BLAZE_CHARGE, 0);
        // Cooldown is 80 ticks plus 20 per charge less 10 per rank, floored at 60. Rank 3 with 3
        // charges gives 110, and rank 4 with 1 charge hits the floor of 60.
        long cooldown = Math.max(60L, 80L + charge * 20L - rank * 10L);
        data.m_128356_(BLAZE_READY, level.m_46467_() + cooldown);
        if (wearer instanceof ServerPlayer player) {
            CooldownDisplayManager.start(player, "blazeblood", "Blazeblood",
                    level.m_46467_(), level.m_46467_() + cooldown);
        }

        // At rank 2 with 3 charges the radius is 5.15 and the damage is 5.
        double radius = 2.5D + rank * 0.65D + charge * 0.45D;
        float damage = 1.0F + rank * 0.5F + charge;
        // Hits non-allies that are either Enemy instances or whose m_21214_() returns the wearer.
        // Other neutral entities are left alone.
        for (LivingEntity target : level.m_6443_(LivingEntity.class,
                wearer.m_20191_().m_82400_(radius),
                living -> living != wearer && !living.m_7307_(wearer)
                        && (living instanceof Enemy || living.m_21214_() == wearer))) {
            EnchantmentDeathMessages.markEnchantment(target, ModEnchantments.BLAZEBLOOD.get(), wearer);
            target.m_6469_(wearer instanceof Player player
                    ? level.m_269111_().m_269104_(null, player)
                    : level.m_269111_().m_269333_(wearer), damage);
            // (charge + 1) / 2 is integer division, so charges 1, 2 and 3 add 1, 1 and 2 to the
            // value passed to m_20254_.
            target.m_20254_(1 + rank + (charge + 1) / 2);
        }

        level.m_8767_(ParticleTypes.f_123744_, wearer.m_20185_(), wearer.m_20186_() + 0.8, wearer.m_20189_(),
                16 + rank * 7 + charge * 9, radius * 0.45D, 0.55D, radius * 0.45D, 0.07D);
        level.m_8767_(ParticleTypes.f_123755_, wearer.m_20185_(), wearer.m_20186_() + 0.6, wearer.m_20189_(),
                6 + rank * 3 + charge * 4, radius * 0.28D, 0.35D, radius * 0.28D, 0.04D);
        level.m_5594_(null, wearer.m_20183_(), SoundEvents.f_11705_,
                SoundSource.PLAYERS, 0.9F, 0.72F + rank * 0.08F);
    }


    private static void summonBrood(ServerLevel level, LivingEntity owner, LivingEntity target, int rank) {
        int existing = level.m_6443_(Endermite.class, owner.m_20191_().m_82400_(48.0),
                candidate -> candidate.getPersistentData().m_128471_(MITE)
                        && candidate.getPersistentData().m_128403_(MITE_OWNER)
                        && candidate.getPersistentData().m_128342_(MITE_OWNER).equals(owner.m_20148_())).size();
        // One mite spawns below rank 3 and two from rank 3, never more than the room left under
        // the cap. Rank 3 with 3 existing mites spawns 1, and with 4 it spawns none, though the
        // particles and sound still play.
        int count = Math.min(rank >= 3 ? 2 : 1, Math.max(0, 4 - existing));
        for (int i = 0; i < count; i++) {
            Endermite mite = EntityType.f_20567_.m_20615_(level);
            if (mite == null) continue;
            // Mites spread evenly on a 1.1-block circle around the target, with the whole pattern
            // turned by a random offset.
            double angle = Math.PI * 2.0D * i / Math.max(1, count) + owner.m_217043_().m_188500_();
            mite.m_7678_(target.m_20185_() + Math.cos(angle) * 1.1D, target.m_20186_(),
                    target.m_20189_() + Math.sin(angle) * 1.1D, owner.m_146908_(), 0.0F);
            CompoundTag data = mite.getPersistentData();
            data.m_128379_(MITE, true);
            data.m_128362_(MITE_OWNER, owner.m_20148_());
            data.m_128362_(MITE_TARGET, target.m_20148_());
            // Life is 80 plus 15 ticks per rank, so 110 at rank 2, and broodTick counts it down.
            data.m_128405_(MITE_LIFE, 80 + rank * 15);
            mite.m_6710_(target);
            level.m_7967_(mite);
        }
        level.m_8767_(ParticleTypes.f_123760_, target.m_20185_(), target.m_20186_() + 0.5, target.m_20189_(),
                14 + rank * 4, 0.45, 0.4, 0.45, 0.12);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_11853_,
                SoundSource.PLAYERS, 0.65F, 0.9F + rank * 0.05F);
    }

    /**
     * Returns the highest level of the enchantment over the stacks from m_6168_(), or 0 when none
     * carries it.
     */
    private static int armorLevel(LivingEntity entity, Enchantment enchantment) {
        int best = 0;
        for (ItemStack armor : entity.m_6168_()) {
            best = Math.max(best, EnchantmentLevels.getItemEnchantmentLevel(enchantment, armor));
        }
        return best;
    }

    /**
     * An arrow hit reads the enchantment from the weapon ProjectileSourceData resolves for the
     * bow-like family. Any other hit reads the owner's m_21205_() stack.
     */
    private static ItemStack sourceWeapon(LivingHurtEvent event, LivingEntity owner) {
        if (event.getSource().m_7640_() instanceof AbstractArrow arrow) {
            return ProjectileSourceData.weapon(arrow, owner, ProjectileSourceData.Family.BOW_LIKE);
        }
        return owner.m_21205_();
    }
}
