/*
 * Runs a shield enchantment that summons a ring of orbiting armor-stand orbs around a player on
 * the first tick they start invoking. It makes one orb per enchantment level, each with a random
 * Type. The player tick handler detects that rising edge and applies a per-player cooldown and a
 * server-wide formation cap. The server tick advances every Formation, which moves its orbs and
 * periodically fires at the nearest visible enemy, and it draws trails for tracked snowballs.
 * Impact handling lets Quasar projectiles pass through non-enemies and sentry orbs, and turns
 * tagged snowball hits into typed effects. Static maps keyed by player UUID hold this state and
 * are cleared on logout and server stop.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.enchantment.ShieldEnchantment;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class QuasarEvents {
    /**
     * Snowball data key holding the Type ordinal plus one, so a stored 0 never names a type:
     * impact handling subtracts one and rejects anything outside the Type range.
     */
    private static final String SHOT_TYPE = "enchantaporeum:quasar_shot";
    /**
     * Marks sentry arrows and snowballs so impact handling can let them pass through non-enemies
     * and sentry orbs.
     */
    private static final String QUASAR_PROJECTILE = "enchantaporeum:quasar_projectile";
    /**
     * Marks orb armor stands; enemy() never targets them, and Quasar projectiles skip them on
     * impact.
     */
    private static final String QUASAR_SENTRY = "enchantaporeum:quasar_sentry";
    /**
     * Ticks between summons; at 20 ticks per second this is 40 seconds.
     */
    private static final int COOLDOWN = 800;
    /**
     * Cap on live formations across the whole server; at the cap no one can summon, including a
     * player who would only be replacing their own formation.
     */
    private static final int MAX_FORMATIONS = 10;
    /**
     * When this many snowballs are tracked, non-DISPENSER sentries spawn no projectile, though
     * their firing sound still plays.
     */
    private static final int MAX_TRACKED_SHOTS = 96;
    /**
     * How long a player who hit a formation owner stays a valid target for that owner's sentries.
     */
    private static final int PLAYER_RETALIATION_TICKS = 240;
    /**
     * Each player's invoking state from the previous tick, used to detect the tick invoking
     * begins.
     */
    private static final Map<UUID, Boolean> WAS_INVOKING = new HashMap<>();
    /**
     * Game time from which each player may summon again.
     */
    private static final Map<UUID, Long> READY_AT = new HashMap<>();
    /**
     * At most one formation per owner UUID; a new summon replaces the old one.
     */
    private static final Map<UUID, Formation> FORMATIONS = new HashMap<>();
    /**
     * Owner UUID to attacker UUID to the game time when that attacker's retaliation window ends.
     */
    private static final Map<UUID, Map<UUID, Long>> PLAYER_AGGRO = new HashMap<>();
    /**
     * Snowballs in flight that get a particle trail each server tick until they are removed.
     */
    private static final List<Shot> SHOTS = new ArrayList<>();

    private QuasarEvents() {
    }

    /**
     * Each sentry kind pairs the stack worn in the orb's head slot with its particle and its
     * firing sound; DISPENSER sentries shoot arrows, the rest shoot tracked snowballs whose impact
     * effect depends on the type.
     */
    private enum Type {
        FIRE(new ItemStack(Items.f_42613_), ParticleTypes.f_123744_, SoundEvents.f_11705_),
        END(new ItemStack(Items.f_42545_), ParticleTypes.f_123760_, SoundEvents.f_12417_),
        SCULK(new ItemStack(Items.f_220192_), ParticleTypes.f_235898_, SoundEvents.f_144212_),
        ELECTRIC(new ItemStack(Items.f_151041_), ParticleTypes.f_175830_, SoundEvents.f_12521_),
        DISPENSER(new ItemStack(Items.f_41855_), ParticleTypes.f_123797_, SoundEvents.f_11798_);

        private final ItemStack visual;
        private final ParticleOptions particle;
        private final SoundEvent sound;

        Type(ItemStack visual, ParticleOptions particle,
                SoundEvent sound) {
            this.visual = visual;
            this.particle = particle;
            this.sound = sound;
        }
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        if (!Config.isEnabled("quasar")) return;

        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) return;
        Player player = event.player;

        ItemStack shield = player.m_21254_() ? player.m_21211_() : ItemStack.f_41583_;
        // Any non-shield stack gives level 0, so invoking needs both m_6047_ and a Quasar shield.
        int level = ShieldEnchantment.isShield(shield)
                ? EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.QUASAR.get(), shield)
                : 0;

        boolean invoking = player.m_6047_() && level > 0;
        boolean was = WAS_INVOKING.getOrDefault(player.m_20148_(), false);

        // The state is stored before the early returns, so a held invoke never retriggers, and an
        // attempt blocked by cooldown or the cap needs a release and a fresh press.
        WAS_INVOKING.put(player.m_20148_(), invoking);
        // Only summon on the tick the player starts invoking
        if (!invoking || was) return;

        long now = player.m_9236_().m_46467_();
        if (now < READY_AT.getOrDefault(player.m_20148_(), 0L))
            return;
        if (FORMATIONS.size() >= MAX_FORMATIONS)
            return;

        summon((ServerLevel) player.m_9236_(), player, level);
        // READY_AT takes its time from CooldownDisplayManager.readyAt, while the display is
        // started with the plain now + COOLDOWN end.
        READY_AT.put(player.m_20148_(), CooldownDisplayManager.readyAt(player, now, COOLDOWN));
        CooldownDisplayManager.start(
                player,
                "quasar",
                "Quasar " + level,
                now,
                now + COOLDOWN);
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        if (!Config.isEnabled("quasar")) return;
        if (event.phase != TickEvent.Phase.END) return;

        // A formation whose tick returns false (owner dead or removed, or expired) has its orbs
        // discarded and is dropped through the iterator, so the map is not modified during
        // iteration.
        Iterator<Map.Entry<UUID, Formation>> formations = FORMATIONS.entrySet().iterator();
        while (formations.hasNext()) {
            Formation formation = formations.next().getValue();
            if (!formation.tick()) {
                formation.remove();
                formations.remove();
            }
        }
        Iterator<Shot> shots = SHOTS.iterator();
        while (shots.hasNext()) {
            Shot shot = shots.next();
            // Removed projectiles are pruned here, which frees room under MAX_TRACKED_SHOTS.
            if (shot.projectile.m_213877_()) {
                shots.remove();
                continue;
            }
            ServerLevel level = (ServerLevel) shot.projectile.m_9236_();
            level.m_8767_(shot.type.particle, shot.projectile.m_20185_(),
                    shot.projectile.m_20186_(), shot.projectile.m_20189_(),
                    2, 0.04, 0.04, 0.04, 0.01);
        }
    }

    @SubscribeEvent
    public static void projectileImpact(ProjectileImpactEvent event) {
        if (!Config.isEnabled("quasar")) return;

        // A Quasar projectile owned by a player that hits a living entity the owner does not count
        // as an enemy passes through it instead of stopping.
        if (event.getProjectile()
                .getPersistentData()
                .m_128471_(QUASAR_PROJECTILE) &&
                event.getRayTraceResult() instanceof EntityHitResult hit &&
                hit.m_82443_() instanceof LivingEntity living &&
                event.getProjectile().m_19749_() instanceof Player owner
                && !enemy(owner, living)) {
            event.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);
            return;
        }

        // Quasar projectiles also pass through sentry orbs when the owner is not a Player, a case
        // the check above cannot catch.
        if (event.getRayTraceResult() instanceof EntityHitResult sentryHit
                && sentryHit.m_82443_().getPersistentData().m_128471_(QUASAR_SENTRY)
                && event.getProjectile().getPersistentData().m_128471_(QUASAR_PROJECTILE)) {
            event.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);
            return;
        }

        // Only snowballs on a server level with a valid stored type continue; for example, a
        // stored 1 gives ordinal 0 (FIRE), and a stored 0 gives -1 and leaves the snowball alone.
        if (!(event.getProjectile() instanceof Snowball snowball) ||
                !(snowball.m_9236_() instanceof ServerLevel level))
            return;
        int ordinal = snowball.getPersistentData().m_128451_(SHOT_TYPE) - 1;
        if (ordinal < 0 || ordinal >= Type.values().length)
            return;
        Type type = Type.values()[ordinal];
        LivingEntity target = event.getRayTraceResult() instanceof EntityHitResult targetHit &&
                targetHit.m_82443_() instanceof LivingEntity targetLiving
                        ? targetLiving
                        : null;

        // Typed effects need a living target that is not the owner and fails owner.m_7307_;
        // applyHit repeats this check for its other callers.
        if (target != null && snowball.m_19749_() instanceof Player shotOwner &&
                target != shotOwner && !shotOwner.m_7307_(target))
            applyHit(level, shotOwner, target, type);

        // The burst and removal also happen on block hits; the impact result stops the snowball
        // without any damage of its own, so only applyHit deals damage.
        Vec3 point = event.getRayTraceResult().m_82450_();
        level.m_8767_(type.particle, point.f_82479_, point.f_82480_, point.f_82481_, 16, .35, .35, .35, .08);
        snowball.m_146870_();
        event.setImpactResult(ProjectileImpactEvent.ImpactResult.STOP_AT_CURRENT_NO_DAMAGE);
    }

    private static void summon(ServerLevel level, Player owner, int enchantLevel) {
        // Summoning replaces the owner's previous formation and discards its orbs first.
        Formation old = FORMATIONS.remove(owner.m_20148_());
        if (old != null) old.remove();

        // Lifetime is 320 ticks plus 80 per level; for example, level 3 gives now + 560.
        Formation formation = new Formation(level, owner,
                level.m_46467_() + 320L + enchantLevel * 80L);

        Type[] values = Type.values();
        for (int i = 0; i < enchantLevel; i++) {
            Type type = values[level.f_46441_.m_188503_(values.length)];
            // Orbs spawn 1.4 above the owner and are pulled into their orbit slots on the next
            // formation tick.
            ArmorStand orb = createOrb(level, owner.m_20182_().m_82520_(0, 1.4, 0), type.visual);
            // The loop index fixes each orb's orbit slot and firing phase.
            formation.sentries.add(new Sentry(orb, type, i));
        }

        FORMATIONS.put(owner.m_20148_(), formation);
        level.m_8767_(ParticleTypes.f_123810_, owner.m_20185_(), owner.m_20186_() + 1.1,
                owner.m_20189_(), 34, .8, .75, .8, .08);

        level.m_5594_(null, owner.m_20183_(), SoundEvents.f_11736_,
                SoundSource.PLAYERS, .9f, 1.6f);
    }

    private static ArmorStand createOrb(ServerLevel level, Vec3 position, ItemStack visual) {

        ArmorStand stand = new ArmorStand(level, position.f_82479_, position.f_82480_, position.f_82481_);
        CompoundTag tag = new CompoundTag();

        // The stand is written to a tag, the flags are set, and the tag is loaded back, which
        // applies all six flags at once.
        stand.m_20240_(tag);

        tag.m_128379_("Invisible", true);
        tag.m_128379_("NoGravity", true);
        tag.m_128379_("NoBasePlate", true);
        tag.m_128379_("Invulnerable", true);
        tag.m_128379_("Silent", true);
        tag.m_128379_("Small", true);

        stand.m_20258_(tag);
        stand.f_19794_ = true;
        // The sentry marker is set after loading the tag, so the reload cannot clear it.
        stand.getPersistentData().m_128379_(QUASAR_SENTRY, true);

        stand.m_8061_(EquipmentSlot.HEAD, visual.m_41777_());

        level.m_7967_(stand);

        // The mark expires 8 ticks ahead; Formation.tick renews it every tick while the formation
        // lives.
        TemporaryVisualEntityManager.mark(stand, level.m_46467_() + 8L);

        return stand;
    }

    private static void fire(ServerLevel level, Player owner, Sentry sentry,
            LivingEntity target) {
        // Shots leave from 0.75 above the orb and aim at a point 0.55 of m_20206_ above the
        // target's position.
        Vec3 origin = sentry.orb.m_20182_().m_82520_(0, .75, 0);
        Vec3 direction = target.m_20182_()
                .m_82520_(0, target.m_20206_() * .55, 0)
                .m_82546_(origin)
                .m_82541_();
        // DISPENSER sentries fire arrows that cannot be picked up and carry one of three effects
        // chosen at random; arrows are not added to SHOTS, so they get no trail and ignore the
        // cap.
        if (sentry.type == Type.DISPENSER) {
            Arrow arrow = new Arrow(level, owner);
            arrow.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
            arrow
                    .m_20256_(direction.m_82490_(1.65));
            arrow.m_36781_(1.4);
            arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
            arrow.getPersistentData().m_128379_(QUASAR_PROJECTILE, true);

            MobEffectInstance effect = switch (level.f_46441_.m_188503_(3)) {
                case 0 -> new MobEffectInstance(
                        MobEffects.f_19614_,
                        60,
                        0);

                case 1 -> new MobEffectInstance(
                        MobEffects.f_19597_,
                        80,
                        0);

                default -> new MobEffectInstance(
                        MobEffects.f_19613_,
                        80,
                        0);
            };

            arrow.m_36870_(effect);

            level.m_7967_(arrow);
        } else if (SHOTS.size() < MAX_TRACKED_SHOTS) {
            Snowball shot = new Snowball(level, owner);
            shot.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
            shot
                    .m_20256_(direction.m_82490_(1.35));
            // The stored ordinal plus one is what projectileImpact decodes to pick the hit effect.
            shot.getPersistentData().m_128405_(SHOT_TYPE, sentry.type.ordinal() + 1);
            shot.getPersistentData().m_128379_(QUASAR_PROJECTILE, true);
            level.m_7967_(shot);
            SHOTS.add(new Shot(shot, sentry.type));
        }
        level.m_5594_(null, BlockPos.m_274446_(origin), sentry.type.sound, SoundSource.PLAYERS,
                .45f, 1.35f + level.f_46441_.m_188501_() * .2f);
    }

    private static void applyHit(ServerLevel level, Player owner, LivingEntity target,
            Type type) {
        // Damage and effects are skipped for the owner and anyone passing owner.m_7307_.
        if (target == owner || owner.m_7307_(target)) return;
        target.m_6598_(owner);
        EnchantmentDeathMessages.markEnchantment(target, ModEnchantments.QUASAR.get(), owner);
        // DISPENSER falls through to the empty default, since its effect rides on the arrow
        // instead.
        switch (type) {
            case FIRE -> {
                target.m_6469_(
                        level.m_269111_().m_269425_(),
                        2.5f);

                target.m_20254_(2);
            }

            case END -> {
                target.m_6469_(
                        level.m_269111_().m_269425_(),
                        2.0f);

                shortTeleport(level, target);
            }

            case SCULK -> {
                target.m_6469_(
                        level.m_269111_().m_269425_(),
                        2.5f);

                target.m_7292_(new MobEffectInstance(
                        MobEffects.f_216964_,
                        60,
                        0));
            }

            case ELECTRIC -> {
                target.m_6469_(
                        level.m_269111_().m_269548_(),
                        3.0f);

                target.m_7292_(new MobEffectInstance(
                        MobEffects.f_19597_,
                        35,
                        1));
            }

            default -> {
            }
        }
    }

    private static void shortTeleport(ServerLevel level, LivingEntity target) {
        Vec3 original = target.m_20182_();
        // Up to 8 tries, each picking x and z uniformly within 3 blocks of the start at the same
        // height; the first spot that passes both checks is used, and if all 8 fail the target
        // stays put.
        for (int i = 0; i < 8; i++) {
            double x = original.f_82479_ + level.f_46441_.m_188500_() * 6.0 - 3.0;
            double z = original.f_82481_ + level.f_46441_.m_188500_() * 6.0 - 3.0;
            Vec3 offset = new Vec3(x - original.f_82479_, 0, z - original.f_82481_);
            // The floor is the block just below the target's feet at the candidate x and z.
            BlockPos floor = BlockPos.m_274561_(x, original.f_82480_ - .1, z);
            // Needs solid ground below and free space at the destination
            if (!level.m_8055_(floor).m_60812_(level, floor).m_83281_() &&
                    level.m_45756_(target, target.m_20191_().m_82383_(offset))) {
                target.m_6021_(x, original.f_82480_, z);
                level.m_5594_(null, target.m_20183_(), SoundEvents.f_11852_,
                        SoundSource.PLAYERS, .55f,
                        1.45f);
                return;
            }
        }
    }

    private static boolean enemy(Player owner, LivingEntity target) {
        // Checks run in order: the owner, sentry orbs and anyone passing m_7307_ are never
        // enemies, and any Enemy always is.
        if (target == owner) return false;
        if (target.getPersistentData().m_128471_(QUASAR_SENTRY)) return false;
        if (owner.m_7307_(target)) return false;
        if (target instanceof Enemy) return true;
        if (target instanceof Player player) return isProvokingPlayer(owner, player);
        // Other mobs count only if their m_21188_ is the owner or the owner's m_21214_ is them.
        return target.m_21188_() == owner || owner.m_21214_() == target;
    }

    private static boolean isProvokingPlayer(Player owner, Player target) {
        // Players for whom m_7500_ or m_5833_ holds are never provoking.
        if (target.m_7500_() || target.m_5833_()) return false;
        Map<UUID, Long> attackers = PLAYER_AGGRO.get(owner.m_20148_());
        if (attackers == null) return false;
        long now = owner.m_9236_().m_46467_();
        // Expired entries are pruned on read, and an empty map is dropped; for example, a hit at
        // time 1000 keeps the attacker targetable while now is below 1240.
        attackers.entrySet().removeIf(entry -> entry.getValue() <= now);
        if (attackers.isEmpty()) PLAYER_AGGRO.remove(owner.m_20148_());
        return attackers.getOrDefault(target.m_20148_(), 0L) > now;
    }

    @SubscribeEvent
    public static void ownerAttacked(LivingAttackEvent event) {
        if (!Config.isEnabled("quasar")) return;
        // Aggro is recorded only for a player who currently has a formation and is hit by another
        // player who is not excluded by m_7500_, m_5833_ or m_7307_.
        if (!(event.getEntity() instanceof Player owner) || owner.m_9236_().f_46443_ ||
                !FORMATIONS.containsKey(owner.m_20148_()) ||
                !(event.getSource().m_7639_() instanceof Player attacker) ||
                attacker == owner || attacker.m_7500_() || attacker.m_5833_() ||
                owner.m_7307_(attacker))
            return;
        PLAYER_AGGRO
                .computeIfAbsent(owner.m_20148_(), ignored -> new HashMap<>())
                .put(attacker.m_20148_(),
                        owner.m_9236_().m_46467_() + PLAYER_RETALIATION_TICKS);
    }

    /**
     * A live sentry ring bound to one owner; age counts its ticks and drives orbit motion and
     * firing timing.
     */
    private static final class Formation {
        private final ServerLevel level;
        private final Player owner;
        private final long expires;
        private final List<Sentry> sentries = new ArrayList<>();
        private int age;

        private Formation(ServerLevel level, Player owner, long expires) {
            this.level = level;
            this.owner = owner;
            this.expires = expires;
        }

        private boolean tick() {
            age++;
            // age rises before this check, so timing keeps advancing even on the tick the
            // formation ends.
            if (!owner.m_6084_() || owner.m_213877_() || level.m_46467_() >= expires) return false;
            int count = sentries.size();
            for (Sentry sentry : sentries) {
                // Orbit evenly spaced around the owner with a slight bob
                double angle = age * .075 + Math.PI * 2 * sentry.index / count;
                double distance = 1.25 + Math.sin(age * .04 + sentry.index) * .15;
                Vec3 position = owner.m_20182_().m_82520_(
                        Math.cos(angle) * distance,
                        1.25 + Math.sin(age * .11 + sentry.index) * .28,
                        Math.sin(angle) * distance);
                sentry.orb.m_6021_(position.f_82479_, position.f_82480_, position.f_82481_);
                sentry.orb.m_146922_((float) (-angle * 180 / Math.PI));
                TemporaryVisualEntityManager.mark(sentry.orb, level.m_46467_() + 8L);
                // Each orb emits one particle every third tick.
                if (age % 3 == 0)
                    level.m_8767_(sentry.type.particle, position.f_82479_, position.f_82480_ + .75,
                            position.f_82481_, 1, .08, .08, .08, .01);
                // Sentries fire staggered, each every 36 ticks
                if ((age + sentry.index * 9) % 36 == 0) {
                    // Candidates lie within 16 blocks of the orb on each axis, must satisfy
                    // m_6084_ and enemy(), and must pass owner.m_142582_; the nearest by squared
                    // distance from the orb wins.
                    LivingEntity target = level.m_6443_(LivingEntity.class,
                            new AABB(position, position).m_82400_(16),
                            candidate -> candidate.m_6084_() && enemy(owner, candidate)).stream()
                            .filter(owner::m_142582_)
                            .min(Comparator.comparingDouble(candidate -> candidate.m_20238_(position)))
                            .orElse(null);
                    if (target != null) fire(level, owner, sentry, target);
                }
            }
            return true;
        }

        private void remove() {
            for (Sentry sentry : sentries) sentry.orb.m_146870_();
        }
    }

    /**
     * The index sets both the orbit slot and the firing phase.
     */
    private record Sentry(ArmorStand orb, Type type, int index) {
    }

    private record Shot(Projectile projectile, Type type) {
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // The player's own state is cleared, and they are also dropped from every other owner's
        // aggro map.
        UUID id = event.getEntity().m_20148_();
        WAS_INVOKING.remove(id);
        READY_AT.remove(id);
        PLAYER_AGGRO.remove(id);
        PLAYER_AGGRO.values().forEach(attackers -> attackers.remove(id));
        Formation formation = FORMATIONS.remove(id);
        if (formation != null) formation.remove();
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        // Nothing is cleared here when the feature is disabled.
        if (!Config.isEnabled("quasar")) return;
        FORMATIONS.values().forEach(Formation::remove);
        FORMATIONS.clear();
        SHOTS.forEach(shot -> {
            if (!shot.projectile.m_213877_()) shot.projectile.m_146870_();
        });
        SHOTS.clear();
        WAS_INVOKING.clear();
        READY_AT.clear();
        PLAYER_AGGRO.clear();
    }
}
