/*
 * Forge event handlers that apply shield enchantment effects through three entry points: a
 * per-player end-of-tick handler, a shield-block handler and a hurt handler, plus a server-tick
 * handler that finishes queued projectile returns. Per-player data lives in static maps keyed by
 * UUID. A State object holds blocking-time effects, and separate maps hold the tick at which each
 * cooldown ends or a window expires. Blocks store things for later (Backstop force, caught
 * projectiles, a Reprisal window), and the player tick releases the stored force and projectiles
 * on the first tick after the player stops blocking. Logout drops one player's entries, and server
 * stop clears everything after removing any Testudo display entities.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.enchantment.ShieldEnchantment;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the Forge event bus, so each static method marked SubscribeEvent receives its
 * event type. All state below is static and shared by every player and world on the server.
 */
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ShieldEnchantmentEvents {

    /**
     * Per-player State, created on first use by playerTick or onShieldBlock and dropped on logout
     * or server stop. onHurt only reads it with get, so a player with no entry gets no Reprisal
     * bonus.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();

    /**
     * Cooldown maps store the tick at which an ability is next allowed:
     * CooldownDisplayManager.readyAt for players, now + cooldown for other entities. A missing key
     * defaults to 0, which makes the ability ready.
     */
    private static final Map<UUID, Long> BASH_READY = new HashMap<>();
    private static final Map<UUID, Long> LAST_BRACE_READY = new HashMap<>();
    /**
     * Last tick, inclusive, at which this entity's next hit on another entity gets the Reprisal
     * bonus; set to the block tick + 160.
     */
    private static final Map<UUID, Long> REPRISAL_EXPIRES = new HashMap<>();
    private static final Map<UUID, Long> BLAST_WAVE_READY = new HashMap<>();
    /**
     * Tick before which the player's shield use is ended on every tick; the entry is removed on
     * the first tick at or after it.
     */
    private static final Map<UUID, Long> FLAMBAE_DISABLED_UNTIL = new HashMap<>();

    /**
     * Projectiles waiting to be sent back by Return Fire, filled by queueReturnedProjectile and
     * drained by serverTick. Unlike the maps, it is not trimmed on logout.
     */
    private static final List<PendingReturn> PENDING_RETURNS = new ArrayList<>();

    private ShieldEnchantmentEvents() {
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick after the player's own update; the START phase is ignored.
        if (event.phase != TickEvent.Phase.END) return;

        Player player = event.player;
        // When f_46443_ is set on the player's level, only the Hardpoint anchoring runs.
        // Everything below casts to ServerLevel and ServerPlayer and touches the shared maps.
        if (player.m_9236_().f_46443_) {
            anchorHardpoint(player);
            return;
        }

        long now = player.m_9236_().m_46467_();
        long flambaeCooldown = FLAMBAE_DISABLED_UNTIL.getOrDefault(player.m_20148_(), 0L);
        // During the Flambae lockout, m_5810_ is called on every tick that the player is using a
        // shield, so raising it again is cut off on each tick until the lockout ends.
        if (now < flambaeCooldown) {
            if (player.m_6117_() && ShieldEnchantment.isShield(player.m_21211_())) {
                player.m_5810_();
            }
        } else if (flambaeCooldown > 0L) {
            FLAMBAE_DISABLED_UNTIL.remove(player.m_20148_());
        }

        State state = STATES.computeIfAbsent(player.m_20148_(), ignored -> new State());
        ItemStack shield = activeShield(player);
        // activeShield returns an empty stack unless a shield is in use, so an empty result means
        // not blocking.
        boolean blocking = !shield.m_41619_();

        if (blocking) {
            // justRaised is true only on the first blocking tick after a non-blocking one, which
            // limits Shieldrush to one start per raise.
            boolean justRaised = !state.blocking;
            if (!state.blocking) {
                state.blocking = true;
                state.blockTicks = 0;
            }
            state.blockTicks++;

            int hardpoint = level(shield, ModEnchantments.HARDPOINT.get());
            // Hardpoint only applies once m_21252_ reaches 20. The ring is drawn on ticks where
            // f_19797_ is a multiple of 18 rather than on every tick.
            if (hardpoint > 0 && player.m_21252_() >= 20) {
                anchorHardpoint(player);
                if (player.f_19797_ % 18 == 0) {
                    ring((ServerLevel) player.m_9236_(), player.m_20182_(), 0.9, ParticleTypes.f_123797_, 10);
                }
            }

            int rush = level(shield, ModEnchantments.SHIELDRUSH.get());
            if (rush > 0) {
                // A rush starts only on the raise tick and not while m_6047_ is true, and
                // beginShieldrush also checks its own cooldown. tickShieldrush runs on every
                // blocking tick to drive an active rush or the after-rush speed floor.
                if (justRaised && !player.m_6047_()) {
                    beginShieldrush((ServerPlayer) player, rush, state);
                }
                tickShieldrush((ServerPlayer) player, rush, state);
            }

            // The five Testudo displays follow the player while blocking with the enchantment and
            // are removed on any tick the shield lacks it.
            int testudo = level(shield, ModEnchantments.TESTUDO.get());
            if (testudo > 0) {
                updateTestudo((ServerLevel) player.m_9236_(), player, shield, state, testudo);
            } else {
                removeTestudo(state);
            }
        } else {
            // First non-blocking tick after blocking: stored Backstop force and caught projectiles
            // are released before the flags reset, so releaseStoredEffects still sees what
            // onShieldBlock stored.
            if (state.blocking) {
                releaseStoredEffects((ServerLevel) player.m_9236_(), player, state);
                state.blocking = false;
                state.blockTicks = 0;
                state.shieldrushTicks = 0;
                removeTestudo(state);
            } else {
                removeTestudo(state);
            }
        }
    }

    /**
     * HIGH priority, so it runs before default-priority listeners. Effects are applied in a fixed
     * order and several can trigger on one block. Only a successful Return Fire roll returns
     * early, and that skips Catchplate.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onShieldBlock(ShieldBlockEvent event) {
        LivingEntity defender = event.getEntity();
        ItemStack shield = activeShield(defender);
        // Nothing happens unless the defender is using an item that passes
        // ShieldEnchantment.isShield.
        if (shield.m_41619_()) return;

        State state = STATES.computeIfAbsent(defender.m_20148_(), ignored -> new State());
        // Blocked damage is read once here and only feeds Backstop.
        float blocked = event.getBlockedDamage();

        int flambae = level(shield, ModEnchantments.FLAMBAE.get());
        Entity flambaeAttacker = event.getDamageSource().m_7639_();
        // Flambae needs a living source entity other than the defender that passes m_6084_ and is
        // within 1024 by m_20280_. m_20254_ receives 2 + level, e.g. 4 at level 2.
        if (flambae > 0 && flambaeAttacker instanceof LivingEntity living
                && living.m_6084_() && flambaeAttacker != defender && flambaeAttacker.m_20280_(defender) <= 1024.0D) {
            living.m_20254_(2 + flambae);
            ServerLevel serverLevel = (ServerLevel) defender.m_9236_();

            serverLevel.m_8767_(
                    ParticleTypes.f_175834_,
                    living.m_20185_(),
                    living.m_20227_(0.55D),
                    living.m_20189_(),
                    12 + flambae * 5,
                    0.35D, 0.45D, 0.35D,
                    0.035D
            );

            serverLevel.m_8767_(
                    ParticleTypes.f_123750_,
                    living.m_20185_(),
                    living.m_20227_(0.90D),
                    living.m_20189_(),
                    1 + flambae,
                    0.28D, 0.25D, 0.28D,
                    0.010D
            );

            serverLevel.m_5594_(
                    null,
                    living.m_20183_(),
                    SoundEvents.f_11874_,
                    SoundSource.PLAYERS,
                    0.8F,
                    1.15F + flambae * 0.08F
            );

            // Only players get the lockout. disabledTicks is 100 - 20 × level, so level 2 gives 60
            // ticks in which playerTick keeps ending shield use, and the shield item gets the same
            // cooldown.
            if (defender instanceof Player player) {
                long now = defender.m_9236_().m_46467_();
                long disabledTicks = 100L - flambae * 20L;

                FLAMBAE_DISABLED_UNTIL.put(
                        defender.m_20148_(),
                        CooldownDisplayManager.readyAt(player, now, disabledTicks)
                );
                player.m_36335_().m_41524_(shield.m_41720_(), (int) disabledTicks);
                CooldownDisplayManager.start(player, "flambae", "Flambae " + flambae, now, now + disabledTicks);
            }
        }

        int deadStop = level(shield, ModEnchantments.DEAD_STOP.get());
        // Dead Stop only fires while m_21252_ is at most 6. A living source is pushed along the
        // defender-to-attacker direction with horizontal strength 0.35 + 0.12 × level (0.59 at
        // level 2) and 0.12 upward. The shield is spared damage whether or not there was a living
        // source.
        if (deadStop > 0 && defender.m_21252_() <= 6) {
            Entity attacker = event.getDamageSource().m_7639_();
            if (attacker instanceof LivingEntity living) {
                Vec3 away = living.m_20182_().m_82546_(defender.m_20182_()).m_82541_();
                living.m_5997_(away.f_82479_ * (0.35D + deadStop * 0.12D), 0.12D, away.f_82481_ * (0.35D + deadStop * 0.12D));
                living.m_6703_(defender);
            }
            event.setShieldTakesDamage(false);
            ServerLevel level = (ServerLevel) defender.m_9236_();
            ring(level, defender.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), 1.15D, ParticleTypes.f_175830_, 16);
            level.m_5594_(null, defender.m_20183_(), SoundEvents.f_11668_, SoundSource.PLAYERS, 0.45F, 1.75F);
        }

        int hardpoint = level(shield, ModEnchantments.HARDPOINT.get());
        // Once m_21252_ is at least 20, Hardpoint spares the shield with chance 0.20 + 0.15 ×
        // level: 0.35 at level 1, 0.50 at level 2, and certain from level 6.
        if (hardpoint > 0 && defender.m_21252_() >= 20
                && defender.m_217043_().m_188501_() < 0.20F + hardpoint * 0.15F) {
            event.setShieldTakesDamage(false);
        }

        int backstop = level(shield, ModEnchantments.BACKSTOP.get());
        if (backstop > 0) {
            // Backstop gains 45% of the blocked damage per block, capped at 4 + 2 × level. At
            // level 1, a 10-damage block adds 4.5 and a second such block reaches the cap of 6.
            state.backstopForce = Math.min(4.0F + backstop * 2.0F, state.backstopForce + blocked * 0.45F);
        }

        int blastWave = level(shield, ModEnchantments.BLAST_WAVE.get());
        long now = defender.m_9236_().m_46467_();
        // Blast Wave fires on any block once the stored ready tick is reached. The cooldown is 90
        // - 10 × level ticks, so 60 at level 3.
        if (blastWave > 0 && now >= BLAST_WAVE_READY.getOrDefault(defender.m_20148_(), 0L)) {
            releaseBlastWave((ServerLevel) defender.m_9236_(), defender, blastWave);

            long cooldown = 90L - blastWave * 10L;
            BLAST_WAVE_READY.put(
                    defender.m_20148_(),
                    defender instanceof Player player
                            ? CooldownDisplayManager.readyAt(player, now, cooldown)
                            : now + cooldown
            );
            if (defender instanceof Player player) {
                CooldownDisplayManager.start(player, "blast_wave", "Blast Wave " + blastWave, now, now + cooldown);
            }
        }

        int reprisal = level(shield, ModEnchantments.REPRISAL.get());
        if (reprisal > 0) {
            // Each block refreshes the Reprisal window to 160 ticks from now and records the
            // level. onHurt consumes both on this entity's next qualifying hit.
            REPRISAL_EXPIRES.put(defender.m_20148_(), defender.m_9236_().m_46467_() + 160L);
            state.reprisalLevel = reprisal;
            ServerLevel serverLevel = (ServerLevel) defender.m_9236_();
            ring(serverLevel, defender.m_20182_().m_82520_(0.0D, 0.18D, 0.0D), 0.72D, ParticleTypes.f_123808_, 8 + reprisal * 2);
            serverLevel.m_5594_(null, defender.m_20183_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 0.45F, 0.8F + reprisal * 0.12F);
        }

        Entity direct = event.getDamageSource().m_7640_();
        // Projectile blocks only. Return Fire is rolled first with chance 0.40 + 0.20 × level
        // (0.80 at level 2, certain from level 3); on success the projectile is queued and
        // Catchplate is skipped.
        if (direct instanceof Projectile projectile) {
            int returnFire = level(shield, ModEnchantments.RETURN_FIRE.get());
            if (returnFire > 0 && defender.m_217043_().m_188501_() < 0.40F + returnFire * 0.20F) {
                queueReturnedProjectile(defender, projectile, returnFire);
                return;
            }

            int catchplate = level(shield, ModEnchantments.CATCHPLATE.get());
            // Catchplate holds at most level projectiles until the shield is lowered. The type,
            // saved tag and speed (floored at 0.9) are kept, the entity gets m_146870_, and
            // players are shown the count through m_5661_, e.g. "Catchplate 2/3".
            if (catchplate > 0 && state.caughtProjectiles.size() < catchplate) {
                CompoundTag projectileData = new CompoundTag();
                projectile.m_20240_(projectileData);
                // The recreated projectile gets a fresh UUID on release
                projectileData.m_128473_("UUID");
                state.caughtProjectiles.add(
                        new CaughtProjectile(
                                projectile.m_6095_(),
                                projectileData,
                                Math.max(0.9D, projectile.m_20184_().m_82553_())
                        )
                );
                projectile.m_146870_();

                ((ServerLevel) defender.m_9236_()).m_8767_(
                        ParticleTypes.f_123797_, defender.m_20185_(), defender.m_20188_() - 0.2D, defender.m_20189_(),
                        8, 0.25D, 0.25D, 0.25D, 0.05D
                );
                if (defender instanceof Player player) {
                    player.m_5661_(
                            Component.m_237113_("Catchplate " + state.caughtProjectiles.size() + "/" + catchplate),
                            true
                    );
                }
            }
        }
    }

    /**
     * HIGHEST priority, so the amount is adjusted before lower-priority listeners. Checks run as
     * Crossguard, Last Brace, Testudo cover, then Reprisal. The first three return once applied,
     * so a hit they handle neither gains nor uses up the attacker's Reprisal bonus.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        DamageSource source = event.getSource();
        ItemStack shield = activeShield(victim);

        if (!shield.m_41619_()) {
            int crossguard = level(shield, ModEnchantments.CROSSGUARD.get());
            // Crossguard cancels the whole hit when the source position lies within a horizontal
            // half-angle of 58 + 9 × level degrees of the victim's facing (76° at level 2, a dot
            // product of about 0.24). It costs 1 shield durability.
            if (crossguard > 0 && isWithinGuardArc(victim, source, 58.0D + crossguard * 9.0D)) {
                event.setAmount(0.0F);
                damageShield(victim, shield, 1);
                ServerLevel serverLevel = (ServerLevel) victim.m_9236_();
                ring(serverLevel, victim.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), 0.80D + crossguard * 0.15D, ParticleTypes.f_123797_, 9 + crossguard * 3);
                serverLevel.m_5594_(null, victim.m_20183_(), SoundEvents.f_12346_, SoundSource.PLAYERS, 0.8F, 0.9F);
                return;
            }

            int lastBrace = level(shield, ModEnchantments.LAST_BRACE.get());
            long now = victim.m_9236_().m_46467_();
            // Last Brace triggers when the amount is at least the value of m_21223_, the source is
            // within 55° of facing, and the cooldown is over. The amount becomes that value minus
            // 1, floored at 0: with 6 and a hit of 9, the hit becomes 5. Cooldown is 2400 ticks,
            // the shield takes 28 damage, and players get a 160-tick item cooldown.
            if (lastBrace > 0 && event.getAmount() >= victim.m_21223_() && isWithinGuardArc(victim, source, 55.0D)
                    && now >= LAST_BRACE_READY.getOrDefault(victim.m_20148_(), 0L)) {
                event.setAmount(Math.max(0.0F, victim.m_21223_() - 1.0F));
                long cooldown = 2400L;
                LAST_BRACE_READY.put(
                        victim.m_20148_(),
                        victim instanceof Player player
                                ? CooldownDisplayManager.readyAt(player, now, cooldown)
                                : now + cooldown
                );
                damageShield(victim, shield, 28);
                if (victim instanceof Player player) {
                    player.m_36335_().m_41524_(shield.m_41720_(), 160);
                    CooldownDisplayManager.start(player, "last_brace", "Last Brace", now, now + cooldown);
                }
                ServerLevel serverLevel = (ServerLevel) victim.m_9236_();
                ring(serverLevel, victim.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), 2.0D, ParticleTypes.f_123767_, 28);
                serverLevel.m_5594_(null, victim.m_20183_(), SoundEvents.f_12513_, SoundSource.PLAYERS, 0.75F, 0.75F);
                return;
            }
        }

        // Testudo cover applies only to player victims and only when neither of the victim's own
        // shield effects above returned.
        if (victim instanceof Player ally && protectWithTestudo(ally, source, event)) {
            return;
        }

        Entity attacker = source.m_7639_();
        // Reprisal bonus for a player attacker. It is skipped for sources tagged f_268490_ and for
        // zero amounts. The expiry check is inclusive, so a hit on the expiry tick still counts.
        if (attacker instanceof Player player && !source.m_269533_(DamageTypeTags.f_268490_) && event.getAmount() > 0.0F) {
            long now = player.m_9236_().m_46467_();
            Long expires = REPRISAL_EXPIRES.get(player.m_20148_());
            State state = STATES.get(player.m_20148_());
            if (expires != null && expires >= now && state != null && state.reprisalLevel > 0) {
                int counterLevel = state.reprisalLevel;
                // Adds 1.25 + 1.15 × level, e.g. 3.55 at level 2, then clears the window and level
                // so the bonus is used once.
                event.setAmount(event.getAmount() + 1.25F + counterLevel * 1.15F);
                REPRISAL_EXPIRES.remove(player.m_20148_());
                state.reprisalLevel = 0;
                ServerLevel serverLevel = (ServerLevel) player.m_9236_();
                serverLevel.m_8767_(ParticleTypes.f_123766_, victim.m_20185_(), victim.m_20186_() + 1.0D, victim.m_20189_(), 3, 0.25D, 0.25D, 0.25D, 0.0D);
                serverLevel.m_8767_(ParticleTypes.f_123797_, victim.m_20185_(), victim.m_20186_() + 1.0D, victim.m_20189_(), 10 + counterLevel * 3, 0.35D, 0.45D, 0.35D, 0.16D);
                serverLevel.m_5594_(null, victim.m_20183_(), SoundEvents.f_12316_, SoundSource.PLAYERS, 1.0F, 0.75F);
            }
        }
    }

    /**
     * Starts a rush unless BASH_READY says the cooldown is still running. Level 2 gives a 10-tick
     * rush (8 + level) and an 80-tick cooldown (100 - 10 × level). The start push is 0.5 + 0.08 ×
     * level horizontally along the facing, plus 0.06 upward.
     */
    private static void beginShieldrush(ServerPlayer player, int enchantLevel, State state) {
        long now = player.m_9236_().m_46467_();
        if (now < BASH_READY.getOrDefault(player.m_20148_(), 0L)) return;

        Vec3 horizontal = horizontalLook(player);
        state.shieldrushTicks = 8 + enchantLevel;
        state.shieldrushLevel = enchantLevel;
        long cooldown = 100L - enchantLevel * 10L;
        BASH_READY.put(player.m_20148_(), CooldownDisplayManager.readyAt(player, now, cooldown));
        CooldownDisplayManager.start(player, "shieldrush", "Shieldrush " + enchantLevel, now, now + cooldown);

        player.m_20334_(horizontal.f_82479_ * (0.5D + enchantLevel * 0.08D), 0.06D, horizontal.f_82481_ * (0.5D + enchantLevel * 0.08D));
        player.f_19864_ = true;
        ServerLevel level = (ServerLevel) player.m_9236_();
        ring(level, player.m_20182_().m_82520_(0.0D, 0.12D, 0.0D), 0.9D, ParticleTypes.f_123796_, 14);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12346_, SoundSource.PLAYERS, 0.8F, 0.72F + enchantLevel * 0.06F);
    }

    /**
     * Called on every blocking tick with Shieldrush, and m_6047_ cancels any rush. While
     * shieldrushTicks is positive the player is driven forward, and the first valid target in
     * front ends the rush. Afterwards the player only gets a minimum speed while moving roughly
     * where they face.
     */
    private static void tickShieldrush(ServerPlayer player, int enchantLevel, State state) {
        if (player.m_6047_()) {
            state.shieldrushTicks = 0;
            return;
        }

        Vec3 horizontal = horizontalLook(player);
        if (state.shieldrushTicks > 0) {
            // Rush speed 0.42 + 0.06 × level uses the level stored at rush start, not the
            // enchantLevel passed in.
            double speed = 0.42D + state.shieldrushLevel * 0.06D;
            player.m_6858_(true);
            player.m_20334_(horizontal.f_82479_ * speed, player.m_20184_().f_82480_, horizontal.f_82481_ * speed);
            player.f_19864_ = true;

            // The search box is widened by 1.05 sideways and 0.35 vertically and shifted 0.55
            // forward. The filter also needs the direction to the target to have a dot product
            // above 0.35 with the facing, about 69° either side.
            AABB box = player.m_20191_().m_82377_(1.05D, 0.35D, 1.05D)
                    .m_82383_(horizontal.m_82490_(0.55D));
            LivingEntity target = player.m_9236_().m_6443_(
                    LivingEntity.class,
                    box,
                    entity -> entity != player
                            && entity.m_6084_()
                            && !player.m_7307_(entity)
                            && player.m_142582_(entity)
                            && horizontal.m_82526_(entity.m_20182_().m_82546_(player.m_20182_()).m_82541_()) > 0.35D
            ).stream().findFirst().orElse(null);

            if (target != null) {
                // A hit deals 1 + 0.5 × level and zeroes the target's horizontal and upward
                // motion. Both effects last stunTicks = 18 + 6 × level (30 at level 2), with
                // amplifiers 6 and 1.
                int stunTicks = 18 + state.shieldrushLevel * 6;
                target.m_6469_(player.m_269291_().m_269075_(player), 1.0F + state.shieldrushLevel * 0.5F);
                target.m_20334_(0.0D, Math.min(0.0D, target.m_20184_().f_82480_), 0.0D);
                target.f_19864_ = true;
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, stunTicks, 6));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, stunTicks, 1));

                state.shieldrushTicks = 0;
                ServerLevel level = (ServerLevel) player.m_9236_();
                ring(level, target.m_20182_().m_82520_(0.0D, 0.75D, 0.0D), 1.0D, ParticleTypes.f_123759_, 16);
                level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + 0.8D, target.m_20189_(), 12, 0.3D, 0.4D, 0.3D, 0.12D);
                level.m_5594_(null, target.m_20183_(), SoundEvents.f_12314_, SoundSource.PLAYERS, 1.0F, 0.68F);
            } else {
                // No target this tick, so the rush uses up one tick; it lasts at most 8 + level
                // ticks.
                state.shieldrushTicks--;
            }
            return;
        }

        Vec3 motion = new Vec3(player.m_20184_().f_82479_, 0.0D, player.m_20184_().f_82481_);
        // Outside a rush, nothing happens unless horizontal speed is at least 0.02 (squared
        // 0.0004) and the movement has a dot product of at least 0.15 with the facing.
        if (motion.m_82556_() < 0.0004D || horizontal.m_82526_(motion.m_82541_()) < 0.15D) return;

        // Only slower movement is raised to 0.16 + 0.025 × level (0.21 at level 2), keeping its
        // direction and vertical motion; faster movement is left as it is.
        double runningSpeed = 0.16D + enchantLevel * 0.025D;
        if (motion.m_82553_() < runningSpeed) {
            Vec3 direction = motion.m_82541_();
            player.m_20334_(direction.f_82479_ * runningSpeed, player.m_20184_().f_82480_, direction.f_82481_ * runningSpeed);
            player.f_19864_ = true;
        }
        player.m_6858_(true);
    }

    /**
     * Releases what onShieldBlock stored during this block. Backstop force of 0.25 or less is kept
     * rather than spent. Otherwise, entities within 3 + min(3, force × 0.35) (5.1 for force 6) and
     * in front (dot above 0.15) are pushed along the facing with strength 0.45 + 0.11 × force.
     */
    private static void releaseStoredEffects(ServerLevel level, Player player, State state) {
        if (state.backstopForce > 0.25F) {
            Vec3 facing = horizontalLook(player);
            double radius = 3.0D + Math.min(3.0D, state.backstopForce * 0.35D);
            for (LivingEntity target : level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(radius),
                    entity -> entity != player && entity.m_6084_())) {
                Vec3 offset = target.m_20182_().m_82546_(player.m_20182_());
                if (offset.m_82556_() > 0.01D && facing.m_82526_(offset.m_82541_()) > 0.15D) {
                    target.m_5997_(facing.f_82479_ * (0.45D + state.backstopForce * 0.11D), 0.12D, facing.f_82481_ * (0.45D + state.backstopForce * 0.11D));
                }
            }
            ring(level, player.m_20182_().m_82549_(facing.m_82490_(1.0D)), radius * 0.65D, ParticleTypes.f_123796_, 24);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.55F, 1.65F);
            state.backstopForce = 0.0F;
        }

        // Caught projectiles are recreated from their type and saved tag and owned by the player.
        // Each is placed 1.1 ahead along the look direction and fired along it at the stored
        // speed, but no less than 1.2.
        if (!state.caughtProjectiles.isEmpty()) {
            Vec3 facing = player.m_20154_();
            int released = 0;
            for (CaughtProjectile caught : state.caughtProjectiles) {
                Entity recreated = caught.type.m_20615_(level);
                if (recreated instanceof Projectile projectile) {
                    projectile.m_20258_(caught.data.m_6426_());
                    projectile.m_5602_(player);
                    projectile.m_6034_(
                            player.m_20185_() + facing.f_82479_ * 1.1D,
                            player.m_20188_() - 0.15D + facing.f_82480_,
                            player.m_20189_() + facing.f_82481_ * 1.1D
                    );
                    double speed = Math.max(1.2D, caught.speed);
                    projectile.m_20256_(facing.m_82490_(speed));
                    // Yaw and pitch are derived from the direction and converted from radians to
                    // degrees with 180/π.
                    projectile.m_146922_((float) (Mth.m_14136_(facing.f_82479_, facing.f_82481_) * (180.0F / (float) Math.PI)));
                    projectile.m_146926_((float) (Mth.m_14136_(facing.f_82480_, Math.sqrt(facing.f_82479_ * facing.f_82479_ + facing.f_82481_ * facing.f_82481_)) * (180.0F / (float) Math.PI)));
                    projectile.f_19812_ = true;
                    if (projectile instanceof AbstractArrow arrow) {
                        // Released arrows are set to Pickup.DISALLOWED.
                        arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
                    }
                    level.m_7967_(projectile);
                    // released counts only recreations that are projectiles. The list is cleared
                    // either way, so a type that does not recreate as a Projectile is dropped.
                    released++;
                }
            }

            if (released > 0) {
                level.m_8767_(ParticleTypes.f_123808_, player.m_20185_() + facing.f_82479_, player.m_20188_() - 0.15D, player.m_20189_() + facing.f_82481_, 8 + released * 3, 0.25D, 0.25D, 0.25D, 0.08D);
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_11847_, SoundSource.PLAYERS, 0.8F, 1.35F);
            }
            state.caughtProjectiles.clear();
        }
    }

    /**
     * Pushes living entities and foreign projectiles out of a box grown by 2.25 + 0.85 × level. At
     * level 2 the radius is 3.95 and the force 1.11. distanceScale is 1 - min(0.55, distance / (2
     * × radius)), so a target 3.95 away gets half force, and the scale never drops below 0.45.
     */
    private static void releaseBlastWave(ServerLevel level, LivingEntity defender, int enchantLevel) {
        double radius = 2.25D + enchantLevel * 0.85D;
        double force = 0.55D + enchantLevel * 0.28D;
        AABB area = defender.m_20191_().m_82400_(radius);

        for (LivingEntity target : level.m_6443_(LivingEntity.class, area,
                entity -> entity != defender && entity.m_6084_() && !defender.m_7307_(entity))) {
            Vec3 away = target.m_20182_().m_82546_(defender.m_20182_());
            // A target standing on the defender's position is pushed along the defender's look
            // instead. The vertical part is dropped, and lift comes separately as 0.16 + 0.035 ×
            // level.
            if (away.m_82556_() < 0.01D) away = defender.m_20154_();
            away = new Vec3(away.f_82479_, 0.0D, away.f_82481_).m_82541_();
            double distanceScale = 1.0D - Math.min(0.55D, target.m_20270_(defender) / (radius * 2.0D));
            target.m_5997_(away.f_82479_ * force * distanceScale, 0.16D + enchantLevel * 0.035D, away.f_82481_ * force * distanceScale);
            target.f_19864_ = true;
        }

        // Projectiles owned by the defender are left alone. Others are sent outward from the
        // defender's m_146892_ point at max(0.75, speed) × (1 + 0.12 × level), e.g. 1.24 for speed
        // 1 at level 2. A projectile sitting on that point is reversed instead.
        for (Projectile projectile : level.m_6443_(Projectile.class, area,
                entity -> entity.m_6084_() && entity.m_19749_() != defender)) {
            Vec3 away = projectile.m_20182_().m_82546_(defender.m_146892_());
            if (away.m_82556_() < 0.01D) away = projectile.m_20184_().m_82490_(-1.0D);
            double speed = Math.max(0.75D, projectile.m_20184_().m_82553_());
            projectile.m_20256_(away.m_82541_().m_82490_(speed * (1.0D + enchantLevel * 0.12D)));
            projectile.f_19812_ = true;
        }

        ring(level, defender.m_20182_().m_82520_(0.0D, 0.9D, 0.0D), radius, ParticleTypes.f_123796_, 28 + enchantLevel * 8);
        ring(level, defender.m_20182_().m_82520_(0.0D, 0.95D, 0.0D), radius * 0.72D, ParticleTypes.f_123759_, 18 + enchantLevel * 5);
        level.m_5594_(null, defender.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0F, 0.85F + enchantLevel * 0.08F);
    }

    /**
     * Any entry for the same projectile object is dropped first, so it is returned once. The
     * original owner is captured now, before returnProjectile reassigns ownership, and the return
     * runs once the defender's tick count reaches the block tick + 1.
     */
    private static void queueReturnedProjectile(LivingEntity defender, Projectile projectile, int enchantLevel) {
        PENDING_RETURNS.removeIf(pending -> pending.projectile == projectile);
        PENDING_RETURNS.add(new PendingReturn(
                defender,
                projectile,
                projectile.m_19749_(),
                enchantLevel,
                defender.m_9236_().m_46467_() + 1L
        ));

        ServerLevel level = (ServerLevel) defender.m_9236_();
        ring(level, defender.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), 1.05D, ParticleTypes.f_123808_, 14);
        level.m_5594_(null, defender.m_20183_(), SoundEvents.f_12346_, SoundSource.PLAYERS, 0.85F, 1.45F);
    }

    private static void returnProjectile(PendingReturn pending) {
        LivingEntity defender = pending.defender;
        Projectile projectile = pending.projectile;
        Entity originalOwner = pending.originalOwner;
        int enchantLevel = pending.enchantmentLevel;

        // Skips the return when m_213877_ is true for the projectile or the defender fails
        // m_6084_; serverTick drops the entry either way.
        if (projectile.m_213877_() || !defender.m_6084_()) return;

        Vec3 direction;
        // Aims from the defender's m_146892_ point toward the original owner's. With no owner it
        // aims back along the projectile's motion, and a near-zero direction falls back to the
        // defender's look.
        if (originalOwner != null) {
            direction = originalOwner.m_146892_().m_82546_(defender.m_146892_()).m_82541_();
        } else {
            direction = projectile.m_20184_().m_82490_(-1.0D).m_82541_();
        }
        if (direction.m_82556_() < 0.001D) direction = defender.m_20154_();

        // Speed is max(1.1, current) × (0.85 + 0.12 × level): a speed-3 projectile at level 2
        // leaves at 3.27.
        double speed = Math.max(1.1D, projectile.m_20184_().m_82553_()) * (0.85D + enchantLevel * 0.12D);
        projectile.m_5602_(defender);
        projectile.m_6034_(
                defender.m_20185_() + direction.f_82479_ * 1.1D,
                defender.m_20188_() - 0.15D + direction.f_82480_,
                defender.m_20189_() + direction.f_82481_ * 1.1D
        );
        projectile.m_20256_(direction.m_82490_(speed));
        projectile.m_146922_((float) (Mth.m_14136_(direction.f_82479_, direction.f_82481_) * (180.0F / (float) Math.PI)));
        projectile.m_146926_((float) (Mth.m_14136_(direction.f_82480_, Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_)) * (180.0F / (float) Math.PI)));
        projectile.f_19812_ = true;

        if (projectile instanceof AbstractArrow arrow) {
            // m_36762_ receives true from level 3 upward.
            arrow.m_36762_(enchantLevel >= 3);
            arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
        }

        ServerLevel level = (ServerLevel) defender.m_9236_();
        level.m_8767_(ParticleTypes.f_123797_, projectile.m_20185_(), projectile.m_20186_(), projectile.m_20189_(), 8 + enchantLevel * 3, 0.15D, 0.15D, 0.15D, 0.08D);
        level.m_5594_(null, defender.m_20183_(), SoundEvents.f_12516_, SoundSource.PLAYERS, 0.75F, 1.35F);
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        // Only at the end of a server tick and only when something is queued.
        if (event.phase != TickEvent.Phase.END || PENDING_RETURNS.isEmpty()) return;

        Iterator<PendingReturn> iterator = PENDING_RETURNS.iterator();
        while (iterator.hasNext()) {
            PendingReturn pending = iterator.next();
            // Entries not yet due stay in the list. Due ones are processed and removed through the
            // iterator in the same pass, which avoids a ConcurrentModificationException.
            if (pending.defender.m_9236_().m_46467_() < pending.executeAt) continue;
            returnProjectile(pending);
            iterator.remove();
        }
    }

    /**
     * Cuts a player's incoming damage if another player within 5.5 passes m_21254_ with a Testudo
     * shield, faces the threat, and has the ally beside or behind. Only the first qualifying guard
     * counts, so guards do not stack. The reduction is 0.18 + 0.12 × level, so at level 2 a
     * 10-damage hit becomes 5.8. Sources with a null m_7270_ get no cover.
     */
    private static boolean protectWithTestudo(Player ally, DamageSource source, LivingHurtEvent event) {
        if (source.m_7270_() == null) return false;

        for (Player guard : ally.m_9236_().m_6443_(Player.class, ally.m_20191_().m_82400_(5.5D),
                player -> player != ally && player.m_21254_())) {
            ItemStack shield = activeShield(guard);
            int testudo = level(shield, ModEnchantments.TESTUDO.get());
            if (testudo <= 0) continue;

            Vec3 toThreat = source.m_7270_().m_82546_(guard.m_20182_()).m_82541_();
            Vec3 toAlly = ally.m_20182_().m_82546_(guard.m_20182_());
            // The guard must face the threat while the ally stands beside or behind the guard
            if (horizontalLook(guard).m_82526_(toThreat) > 0.25D && horizontalLook(guard).m_82526_(toAlly.m_82541_()) < 0.20D) {
                event.setAmount(event.getAmount() * (1.0F - (0.18F + testudo * 0.12F)));
                ServerLevel level = (ServerLevel) ally.m_9236_();
                level.m_8767_(ParticleTypes.f_123808_, ally.m_20185_(), ally.m_20186_() + 1.0D, ally.m_20189_(), 7, 0.3D, 0.5D, 0.3D, 0.02D);
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps five ItemDisplay entities showing the shield around the player: two at height 0.68
     * offset 0.78 to each side, two at 1.48 offset 0.58 and pitched -28°, and one centred at 2.12
     * pitched -78°. Each is turned a few degrees in yaw. Missing or removed displays are
     * recreated, and each is marked again with the tick 8 ahead whenever it is positioned.
     */
    private static void updateTestudo(ServerLevel level, Player player, ItemStack shield, State state, int enchantLevel) {
        while (state.testudoShields.size() < 5) {
            state.testudoShields.add(createProjection(level, shield));
        }

        Vec3 side = horizontalLook(player).m_82537_(new Vec3(0.0D, 1.0D, 0.0D)).m_82541_();
        Vec3 forward = horizontalLook(player);
        // Yaw of the horizontal facing in degrees: facing (0, 0, 1) gives 0, and facing (-1, 0, 0)
        // gives 90.
        float facingYaw = (float) Math.toDegrees(Math.atan2(-forward.f_82479_, forward.f_82481_));

        double[] sideOffsets = {0.78D, -0.78D, 0.58D, -0.58D, 0.0D};
        double[] forwardOffsets = {0.68D, 0.68D, 0.48D, 0.48D, 0.02D};
        double[] heights = {0.68D, 0.68D, 1.48D, 1.48D, 2.12D};
        float[] yawOffsets = {-4.0F, 4.0F, -10.0F, 10.0F, 0.0F};
        float[] pitchOffsets = {0.0F, 0.0F, -28.0F, -28.0F, -78.0F};

        for (int i = 0; i < 5; i++) {
            Display.ItemDisplay display = state.testudoShields.get(i);
            if (display == null || display.m_213877_()) {
                display = createProjection(level, shield);
                state.testudoShields.set(i, display);
            }

            Vec3 position = player.m_20182_()
                    .m_82549_(forward.m_82490_(forwardOffsets[i]))
                    .m_82549_(side.m_82490_(sideOffsets[i]))
                    .m_82520_(0.0D, heights[i], 0.0D);

            positionProjection(
                    display,
                    position,
                    facingYaw + yawOffsets[i],
                    pitchOffsets[i]
            );
            TemporaryVisualEntityManager.mark(display, level.m_46467_() + 8L);

            // Particles at each display every max(9, 14 - level) ticks: every 11 ticks at level 3,
            // and never more often than every 9.
            if (player.f_19797_ % Math.max(9, 14 - enchantLevel) == 0) {
                level.m_8767_(
                        ParticleTypes.f_123809_,
                        display.m_20185_(),
                        display.m_20186_(),
                        display.m_20189_(),
                        1,
                        0.09D,
                        0.22D,
                        0.09D,
                        0.008D
                );
            }
        }
    }

    /**
     * The display is first placed at y -64. Its own saved tag is then edited (NoGravity, fixed
     * billboard and item_display, the stack from m_41777_ after m_41764_(1), scale 1.45 with
     * identity rotations) and loaded back before the display is added, so it enters the level
     * already configured.
     */
    private static Display.ItemDisplay createProjection(ServerLevel level, ItemStack source) {
        Display.ItemDisplay display = new Display.ItemDisplay(EntityType.f_268643_, level);
        display.m_6034_(0.0D, -64.0D, 0.0D);

        ItemStack visual = source.m_41777_();
        visual.m_41764_(1);

        CompoundTag tag = new CompoundTag();
        display.m_20240_(tag);
        tag.m_128379_("NoGravity", true);
        tag.m_128359_("billboard", "fixed");
        tag.m_128359_("item_display", "fixed");
        tag.m_128365_("item", visual.m_41739_(new CompoundTag()));

        CompoundTag transformation = new CompoundTag();
        transformation.m_128365_("translation", floatList(0.0F, 0.0F, 0.0F));
        transformation.m_128365_("left_rotation", floatList(0.0F, 0.0F, 0.0F, 1.0F));
        transformation.m_128365_("scale", floatList(1.45F, 1.45F, 1.45F));
        transformation.m_128365_("right_rotation", floatList(0.0F, 0.0F, 0.0F, 1.0F));
        tag.m_128365_("transformation", transformation);

        display.m_20258_(tag);
        level.m_7967_(display);
        TemporaryVisualEntityManager.mark(display, level.m_46467_() + 8L);
        return display;
    }

    /**
     * Builds a ListTag of FloatTag values in argument order; no arguments give an empty list.
     */
    private static ListTag floatList(float... values) {
        ListTag list = new ListTag();
        for (float value : values) {
            list.add(FloatTag.m_128566_(value));
        }
        return list;
    }

    private static void positionProjection(Display.ItemDisplay display, Vec3 position, float yaw, float pitch) {
        display.m_6021_(position.f_82479_, position.f_82480_, position.f_82481_);
        display.m_146922_(yaw);
        display.m_146926_(pitch);
    }

    /**
     * Calls m_146870_ on every display and clears the list, so the next updateTestudo recreates
     * all five.
     */
    private static void removeTestudo(State state) {
        state.testudoShields.forEach(display -> {
            if (display != null) display.m_146870_();
        });
        state.testudoShields.clear();
    }

    /**
     * Returns ItemStack.f_41583_ unless m_21254_ is true and the stack from m_21211_ passes
     * ShieldEnchantment.isShield. Callers test the result with m_41619_.
     */
    private static ItemStack activeShield(LivingEntity entity) {
        if (!entity.m_21254_()) return ItemStack.f_41583_;
        ItemStack stack = entity.m_21211_();
        return ShieldEnchantment.isShield(stack) ? stack : ItemStack.f_41583_;
    }

    /**
     * Runs on both sides of the tick handler. While the player has used a Hardpoint shield for at
     * least 20 by m_21252_, horizontal motion is zeroed and upward motion removed, and any
     * downward motion is kept.
     */
    private static void anchorHardpoint(Player player) {
        if (!player.m_6117_() || player.m_21252_() < 20) return;
        ItemStack shield = player.m_21211_();
        if (!ShieldEnchantment.isShield(shield) || level(shield, ModEnchantments.HARDPOINT.get()) <= 0) return;

        Vec3 motion = player.m_20184_();
        player.m_20334_(0.0D, Math.min(motion.f_82480_, 0.0D), 0.0D);
        player.f_19864_ = true;
    }

    /**
     * Returns 0 for an empty stack without consulting EnchantmentLevels.
     */
    private static int level(ItemStack stack, Enchantment enchantment) {
        return stack.m_41619_() ? 0 : EnchantmentLevels.getItemEnchantmentLevel(enchantment, stack);
    }

    /**
     * Compares the horizontal direction to the source position with the horizontal facing. A
     * halfAngle of 55 needs a dot product of at least cos 55° ≈ 0.574. A missing position, or one
     * within about 0.03 of the defender, returns false.
     */
    private static boolean isWithinGuardArc(LivingEntity defender, DamageSource source, double halfAngle) {
        Vec3 sourcePosition = source.m_7270_();
        if (sourcePosition == null) return false;
        Vec3 toward = sourcePosition.m_82546_(defender.m_20182_());
        if (toward.m_82556_() < 0.001D) return false;
        return horizontalLook(defender).m_82526_(new Vec3(toward.f_82479_, 0.0D, toward.f_82481_).m_82541_())
                >= Math.cos(Math.toRadians(halfAngle));
    }

    /**
     * Horizontal part of the look vector. When it is almost vertical (squared horizontal length
     * below 0.001), (0, 0, 1) is returned instead.
     */
    private static Vec3 horizontalLook(LivingEntity entity) {
        Vec3 look = entity.m_20154_();
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        return horizontal.m_82556_() < 0.001D ? new Vec3(0.0D, 0.0D, 1.0D) : horizontal.m_82541_();
    }

    private static void damageShield(LivingEntity entity, ItemStack shield, int damage) {
        // The slot is chosen by reference equality with m_21205_; any other stack is treated as
        // the offhand for the m_21166_ callback.
        EquipmentSlot slot = entity.m_21205_() == shield ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
        shield.m_41622_(damage, entity, broken -> broken.m_21166_(slot));
    }

    /**
     * Spawns count single particles evenly around a horizontal circle at the centre's height.
     * Count 16 places them 22.5° apart, and count 0 spawns nothing.
     */
    private static void ring(ServerLevel level, Vec3 center, double radius, ParticleOptions particle, int count) {
        for (int i = 0; i < count; i++) {
            double angle = Math.PI * 2.0D * i / count;
            level.m_8767_(
                    particle,
                    center.f_82479_ + Math.cos(angle) * radius,
                    center.f_82480_,
                    center.f_82481_ + Math.sin(angle) * radius,
                    1,
                    0.0D, 0.015D, 0.0D,
                    0.0D
            );
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops all of one player's map entries and removes their Testudo displays; queued Return
        // Fire entries are left for serverTick.
        State state = STATES.remove(event.getEntity().m_20148_());
        if (state != null) removeTestudo(state);
        BASH_READY.remove(event.getEntity().m_20148_());
        LAST_BRACE_READY.remove(event.getEntity().m_20148_());
        REPRISAL_EXPIRES.remove(event.getEntity().m_20148_());
        BLAST_WAVE_READY.remove(event.getEntity().m_20148_());
        FLAMBAE_DISABLED_UNTIL.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void serverStopped(ServerStoppedEvent event) {
        // Displays are removed before STATES is cleared, because clearing first would lose the
        // lists that hold them.
        STATES.values().forEach(ShieldEnchantmentEvents::removeTestudo);
        STATES.clear();
        BASH_READY.clear();
        LAST_BRACE_READY.clear();
        REPRISAL_EXPIRES.clear();
        BLAST_WAVE_READY.clear();
        FLAMBAE_DISABLED_UNTIL.clear();
        PENDING_RETURNS.clear();
    }

    /**
     * Per-player data changed by the tick and block handlers. blocking remembers the previous tick
     * so that raise and lower transitions can be detected.
     */
    private static final class State {
        private boolean blocking;
        private int blockTicks;
        /**
         * Accumulated by Backstop blocks up to the per-level cap, and reset only when released
         * above 0.25.
         */
        private float backstopForce;
        /**
         * Filled by Catchplate up to its level and emptied when blocking stops.
         */
        private final List<CaughtProjectile> caughtProjectiles = new ArrayList<>();
        /**
         * Level from the last Reprisal block; 0 means no pending bonus.
         */
        private int reprisalLevel;
        /**
         * Remaining rush ticks; 0 outside a rush.
         */
        private int shieldrushTicks;
        /**
         * Level captured when the rush started.
         */
        private int shieldrushLevel;
        /**
         * Five entries after updateTestudo and empty after removeTestudo.
         */
        private final List<Display.ItemDisplay> testudoShields = new ArrayList<>();
    }

    /**
     * Record of a caught projectile: the type to recreate, the saved tag without its UUID key, and
     * a speed of at least 0.9.
     */
    private static final class CaughtProjectile {
        private final EntityType<?> type;
        private final CompoundTag data;
        private final double speed;

        private CaughtProjectile(EntityType<?> type, CompoundTag data, double speed) {
            this.type = type;
            this.data = data;
            this.speed = speed;
        }
    }

    /**
     * One queued Return Fire. originalOwner is taken before ownership changes, and executeAt is
     * compared with the defender's tick count in serverTick.
     */
    private static final class PendingReturn {
        private final LivingEntity defender;
        private final Projectile projectile;
        private final Entity originalOwner;
        private final int enchantmentLevel;
        private final long executeAt;

        private PendingReturn(LivingEntity defender, Projectile projectile, Entity originalOwner, int enchantmentLevel, long executeAt) {
            this.defender = defender;
            this.projectile = projectile;
            this.originalOwner = originalOwner;
            this.enchantmentLevel = enchantmentLevel;
            this.executeAt = executeAt;
        }
    }
}
