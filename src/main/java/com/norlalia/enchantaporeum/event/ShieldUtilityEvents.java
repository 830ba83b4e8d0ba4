/*
 * Adds server-side shield enchantment effects, driven by three listeners: blocked hits, damage
 * taken while blocking, and the end of each player tick. Blocked hits store charges on the shield
 * stack's tag (a fuse level and a pinned-arrow count) and start per-entity cooldowns kept in
 * UUID-keyed maps. The player tick spends those charges when the player crouches or lowers the
 * shield, and it plants and advances a decoy built from armor stands. Every cooldown is an
 * absolute game-time tick that is compared with the current game time. Logout and server stop
 * clear the maps and discard any decoy stands that are still alive.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.enchantment.ShieldEnchantment;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Rotations;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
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

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ShieldUtilityEvents {
    private ShieldUtilityEvents() {
    }

    /**
     * Per-player flags that the player tick compares across consecutive ticks to find edges:
     * blocking starting or stopping, and crouching with a fuse charge starting.
     */
    private static final class State {
        private boolean blocking;
        private boolean fuseInvoking;
        /**
         * Starts empty, so the immunity and pincushion steps do nothing until the player has
         * blocked at least once; afterwards it keeps the last blocking stack, so a lowered shield
         * can still be read.
         */
        private ItemStack lastShield = ItemStack.f_41583_;
        /**
         * Game tick from which a new pavise may be planted; zero allows the first plant at once.
         */
        private long paviseReady;
    }

    /**
     * A planted decoy of one or two armor stands. forward is the owner's horizontal unit look at
     * planting time, durability counts the projectiles it can still absorb, and expires is an
     * absolute game tick.
     */
    private static final class Pavise {
        private final ServerLevel level;
        private final Player owner;
        private final ArmorStand entity;
        private final ArmorStand helmetLayer;
        private final Vec3 forward;
        private int durability;
        private final long expires;

        private Pavise(ServerLevel level, Player owner, ArmorStand entity,
                       ArmorStand helmetLayer, Vec3 forward, int durability, long expires) {
            this.level = level;
            this.owner = owner;
            this.entity = entity;
            this.helmetLayer = helmetLayer;
            this.forward = forward;
            this.durability = durability;
            this.expires = expires;
        }

        /**
         * Returns false once the stand is gone, the lifetime is over or durability is spent, and
         * the caller then drops this entry. The marks are pushed eight ticks ahead on each call,
         * and calls come every second player tick, so they stay ahead while the owner keeps
         * ticking.
         */
        private boolean tick() {
            if (entity.m_213877_() || level.m_46467_() >= expires) {
                remove();
                return false;
            }
            TemporaryVisualEntityManager.mark(entity, level.m_46467_() + 8L);
            if (helmetLayer != null && !helmetLayer.m_213877_()) {
                TemporaryVisualEntityManager.mark(helmetLayer, level.m_46467_() + 8L);
            }

            // The search box is the stand's bounds grown by 0.9 sideways and 1.0 vertically.
            // Projectiles from the owner or the owner's allies are skipped, and projectiles with
            // no owner pass the ally test.
            List<Projectile> hits = level.m_6443_(Projectile.class,
                    entity.m_20191_().m_82377_(0.9, 1.0, 0.9),
                    projectile -> projectile.m_19749_() != owner
                            && (projectile.m_19749_() == null || !owner.m_7307_(projectile.m_19749_()))
                            && crossesShieldPlane(projectile));
            // Each intercepted projectile is discarded and costs one durability, so several hits
            // in one call can take durability below zero; the check below treats that as worn out.
            for (Projectile projectile : hits) {
                projectile.m_146870_();
                durability--;
                level.m_8767_(ParticleTypes.f_123797_, entity.m_20185_(), entity.m_20186_() + 1.0, entity.m_20189_(),
                        7, 0.35, 0.45, 0.35, 0.05);
            }
            // Only one impact sound is played per call, however many projectiles were stopped.
            if (!hits.isEmpty()) {
                level.m_5594_(null, entity.m_20183_(), SoundEvents.f_12346_, SoundSource.PLAYERS,
                        0.7F, 0.9F);
            }
            if (durability <= 0) {
                remove();
                return false;
            }
            return true;
        }

        /**
         * Works in coordinates relative to the stand. The earlier position is the current one
         * stepped back by 2.15 velocity steps, which spans slightly more than the two ticks
         * between calls. Depth is the signed distance along forward, so the plane through the
         * stand's origin is depth zero.
         */
        private boolean crossesShieldPlane(Projectile projectile) {
            Vec3 current = projectile.m_20182_().m_82546_(entity.m_20182_());
            Vec3 previous = current
                    .m_82546_(projectile.m_20184_().m_82490_(2.15));
            double previousDepth = previous.m_82526_(forward);
            double currentDepth = current.m_82526_(forward);
            double nearestDepth = Math.min(Math.abs(previousDepth), Math.abs(currentDepth));
            // A change of sign, or a zero depth at either end, means the path crossed the plane. A
            // path that stays on one side is still accepted when one end is within 0.55 of the
            // plane.
            boolean crossed = previousDepth == 0.0 || currentDepth == 0.0
                    || Math.signum(previousDepth) != Math.signum(currentDepth);
            if (!crossed && nearestDepth > 0.55) {
                return false;
            }

            // Example: previousDepth 0.8 and currentDepth -0.4 give denominator 1.2 and progress
            // 0.667, which is two thirds of the way along, where depth reaches zero. Without a
            // crossing, progress picks whichever end is nearer the plane. The near-zero guard
            // avoids dividing by almost nothing.
            double denominator = previousDepth - currentDepth;
            double progress = crossed && Math.abs(denominator) > 1.0E-6
                    ? Mth.m_14008_(previousDepth / denominator, 0.0, 1.0)
                    : Math.abs(previousDepth) < Math.abs(currentDepth) ? 0.0 : 1.0;
            Vec3 contact = previous.m_165921_(current, progress);
            // Forward turned 90 degrees in the horizontal plane; it has unit length because
            // forward does, so the dot product below is the sideways distance in blocks.
            Vec3 side = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
            double lateral = Math.abs(contact.m_82526_(side));
            double height = contact.f_82480_;
            // A hit counts inside a panel 1.05 blocks to each side and from 0.15 below to 2.15
            // above the stand's base.
            return lateral <= 1.05 && height >= -0.15 && height <= 2.15;
        }

        /**
         * Can be called more than once; stands that are already removed are skipped.
         */
        private void remove() {
            if (!entity.m_213877_()) {
                entity.m_146870_();
            }
            if (helmetLayer != null && !helmetLayer.m_213877_()) {
                helmetLayer.m_146870_();
            }
        }
    }

    /**
     * Keys on the shield stack's own tag, so stored charges travel with the item.
     */
    private static final String FUSE_LEVEL = "enchantaporeum:fusebox_level";
    private static final String PIN_COUNT = "enchantaporeum:pincushion_count";
    /**
     * Keyed by entity UUID. The *_READY maps hold the game tick at which an ability works again.
     * Non-player defenders can also get entries in the cooldown maps; logout clears only players,
     * and server stop clears everything.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();
    private static final Map<UUID, Long> SPELL_READY = new HashMap<>();
    private static final Map<UUID, Long> BELL_READY = new HashMap<>();
    private static final Map<UUID, Long> UNDERDOG_READY = new HashMap<>();
    private static final Map<UUID, Long> FINAL_NOTICE_READY = new HashMap<>();
    private static final Map<UUID, Long> NOTICE_IMMUNITY = new HashMap<>();
    /**
     * At most one pavise per player; a new plant replaces the old one.
     */
    private static final Map<UUID, Pavise> PAVISES = new HashMap<>();

    /**
     * Returns 0 when the fusebox feature is disabled or the stack has no tag, and a missing key
     * also reads as 0. All spending goes through here, so disabling the feature hides a stored
     * charge without erasing it.
     */
    public static int storedFuseLevel(ItemStack stack) {
        return Config.isEnabled("fusebox") && stack.m_41782_() ? stack.m_41783_().m_128451_(FUSE_LEVEL) : 0;
    }

    /**
     * High priority, so this runs before normal-priority listeners. The enchantment sections are
     * independent, and several can trigger on the same block.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void shieldBlock(ShieldBlockEvent event) {
        LivingEntity defender = event.getEntity();
        ItemStack shield = activeShield(defender);
        if (shield.m_41619_()) {
            return;
        }
        long now = defender.m_9236_().m_46467_();
        // The entity credited with the damage. The pincushion check below uses the source's direct
        // entity instead, which for an arrow is the arrow itself.
        Entity attacker = event.getDamageSource().m_7639_();

        int fuse = enchantLevel(shield, ModEnchantments.FUSEBOX.get());
        // Keeps the larger of the stored and current level, so repeated blocks never stack or
        // lower the charge. A level-3 shield with 2 stored ends at 3.
        if (fuse > 0 && event.getDamageSource().m_269533_(DamageTypeTags.f_268415_)) {
            shield.m_41784_().m_128405_(FUSE_LEVEL, Math.max(storedFuseLevel(shield), fuse));
            ServerLevel level = (ServerLevel) defender.m_9236_();
            level.m_8767_(ParticleTypes.f_123762_, defender.m_20185_(), defender.m_20188_() - 0.3, defender.m_20189_(),
                    24, 0.45, 0.5, 0.45, 0.09);
            level.m_8767_(ParticleTypes.f_123744_, defender.m_20185_(), defender.m_20188_() - 0.3, defender.m_20189_(),
                    7 + fuse * 2, 0.3, 0.35, 0.3, 0.035);
            level.m_5594_(null, defender.m_20183_(), SoundEvents.f_12512_, SoundSource.PLAYERS,
                    0.7F, 1.45F);
            if (defender instanceof Player player) {
                player.m_5661_(Component.m_237115_("enchantment.enchantaporeum.fusebox.stored"), true);
            }
        }

        int pin = enchantLevel(shield, ModEnchantments.PINCUSHION.get());
        if (pin > 0 && event.getDamageSource().m_7640_() instanceof AbstractArrow arrow) {
            // Capacity is 2 + 2 × level, so level 2 holds 6 arrows. Once full, arrows are blocked
            // in the normal way and the shield still takes damage.
            int capacity = 2 + pin * 2;
            int stored = shield.m_41784_().m_128451_(PIN_COUNT);
            if (stored < capacity) {
                shield.m_41784_().m_128405_(PIN_COUNT, stored + 1);
                arrow.m_146870_();
                event.setShieldTakesDamage(false);
                ((ServerLevel) defender.m_9236_()).m_8767_(ParticleTypes.f_123797_, defender.m_20185_(),
                        defender.m_20188_() - 0.25, defender.m_20189_(), 6, 0.25, 0.3, 0.25, 0.04);
                if (defender instanceof Player player) {
                    player.m_5661_(Component.m_237113_("Pincushion " + (stored + 1) + "/" + capacity), true);
                }
            }
        }

        int bell = enchantLevel(shield, ModEnchantments.BELLRINGER.get());
        // Needs at least 5 blocked damage and an expired cooldown. The cooldown is 140 - 20 ×
        // level ticks, so 80 ticks at level 3. Players get their ready tick from
        // CooldownDisplayManager; other entities get now plus the cooldown.
        if (bell > 0 && event.getBlockedDamage() >= 5.0F && now >= BELL_READY.getOrDefault(defender.m_20148_(), 0L)) {
            ringBell((ServerLevel) defender.m_9236_(), defender, bell);
            long cooldown = 140L - bell * 20L;
            BELL_READY.put(defender.m_20148_(), defender instanceof Player p
                    ? CooldownDisplayManager.readyAt(p, now, cooldown) : now + cooldown);
            if (defender instanceof Player p) {
                CooldownDisplayManager.start(p, "bellringer",
                        "Bellringer " + bell, now, now + cooldown);
            }
        }

        int underdog = enchantLevel(shield, ModEnchantments.UNDERDOG.get());
        // The attacker must be at least 1.22 times taller than the defender; a defender 1.8 tall
        // needs an attacker of about 2.2 or more. Effects last 60 + 20 × level ticks, the first at
        // amplifier 1 from level 3. The cooldown is a fixed 140 ticks with no display.
        if (underdog > 0 && attacker instanceof LivingEntity attackerLiving
                && attackerLiving.m_20206_() >= defender.m_20206_() * 1.22F
                && now >= UNDERDOG_READY.getOrDefault(defender.m_20148_(), 0L)) {
            int duration = 60 + underdog * 20;
            defender.m_7292_(new MobEffectInstance(MobEffects.f_19600_, duration, underdog >= 3 ? 1 : 0));
            defender.m_7292_(new MobEffectInstance(MobEffects.f_19606_, duration, 0));
            UNDERDOG_READY.put(defender.m_20148_(), now + 140L);
            ((ServerLevel) defender.m_9236_()).m_8767_(ParticleTypes.f_123797_, defender.m_20185_(),
                    defender.m_20186_() + 1.0, defender.m_20189_(), 14, 0.45, 0.55, 0.45, 0.08);
        }

        int notice = enchantLevel(shield, ModEnchantments.FINAL_NOTICE.get());
        // Triggers when the attacker's main-hand item counts as an axe for WeaponCompatibility.
        // Shield damage is cancelled, the attacker gets two effects for 70 ticks and is pushed
        // away, and the cooldown is 400 ticks.
        if (notice > 0 && attacker instanceof LivingEntity axeUser
                && WeaponCompatibility.isAxeWeapon(axeUser.m_21205_())
                && now >= FINAL_NOTICE_READY.getOrDefault(defender.m_20148_(), 0L)) {
            event.setShieldTakesDamage(false);
            axeUser.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 70, 3));
            axeUser.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 70, 1));
            // If the two positions coincide, normalizing yields a zero vector, and only the fixed
            // upward push of 0.14 remains.
            Vec3 away = axeUser.m_20182_()
                    .m_82546_(defender.m_20182_()).m_82541_();
            axeUser.m_5997_(away.f_82479_ * 0.65, 0.14, away.f_82481_ * 0.65);
            FINAL_NOTICE_READY.put(defender.m_20148_(), defender instanceof Player p
                    ? CooldownDisplayManager.readyAt(p, now, 400L) : now + 400L);
            // For the next few ticks the player tick clears the shield's item cooldown,
            // so the axe hit cannot disable the shield.
            NOTICE_IMMUNITY.put(defender.m_20148_(), now + 3L);
            // The window covers ticks now through now + 3 inclusive, matching the <= test in the
            // player tick.
            if (defender instanceof Player p) {
                CooldownDisplayManager.start(p, "final_notice", "Final Notice", now, now + 400L);
            }
            ServerLevel level = (ServerLevel) defender.m_9236_();
            level.m_8767_(ParticleTypes.f_123766_, axeUser.m_20185_(), axeUser.m_20186_() + 1.0, axeUser.m_20189_(),
                    3, 0.2, 0.3, 0.2, 0.0);
            level.m_5594_(null, defender.m_20183_(), SoundEvents.f_11668_, SoundSource.PLAYERS,
                    0.8F, 1.45F);
        }
    }

    /**
     * Applies while the entity is actively blocking with a shield, for any incoming hit. Each
     * reduction multiplies the amount left by the one before it. The magic gate stops the method
     * before mirror and spellbreaker for other damage.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void hurt(LivingHurtEvent event) {
        LivingEntity defender = event.getEntity();
        ItemStack shield = activeShield(defender);
        if (shield.m_41619_()) {
            return;
        }
        DamageSource source = event.getSource();
        long now = defender.m_9236_().m_46467_();

        int heat = enchantLevel(shield, ModEnchantments.HEAT_SHIELD.get());
        if (heat > 0 && (source.m_269533_(DamageTypeTags.f_268745_) || source.m_276093_(DamageTypes.f_268482_))) {
            // Level 1 cuts 50%, level 2 cuts 75% and level 3 or higher cancels the damage; 8
            // damage at level 2 becomes 2. Fire is put out on every matching hit.
            float reduction = heat >= 3 ? 1.0F : 0.25F + heat * 0.25F;
            event.setAmount(reduction >= 1.0F ? 0.0F : event.getAmount() * (1.0F - reduction));
            defender.m_20095_();
            // Uses the entity's own tick count, so particles appear on roughly one hit in four
            // during sustained damage.
            if (defender.f_19797_ % 4 == 0) {
                ((ServerLevel) defender.m_9236_()).m_8767_(ParticleTypes.f_123755_, defender.m_20185_(),
                        defender.m_20188_() - 0.4, defender.m_20189_(), 5, 0.35, 0.3, 0.35, 0.02);
            }
        }

        int fuse = enchantLevel(shield, ModEnchantments.FUSEBOX.get());
        if (fuse > 0 && source.m_269533_(DamageTypeTags.f_268415_)) {
            // The cut is 0.25 + 0.15 × level; at level 3 that is 70%, so 10 damage becomes 3.
            float reduction = 0.25F + fuse * 0.15F;
            event.setAmount(event.getAmount() * (1.0F - reduction));
        }

        // One of the four damage types accepted there is also accepted by the heat check above, so
        // such a hit can be reduced by both.
        if (!isHostileMagic(source)) {
            return;
        }
        int mirror = enchantLevel(shield, ModEnchantments.MIRROR_FINISH.get());
        Entity attacker = source.m_7639_();
        // The caster must be a living attacker other than the defender, within 72 degrees of the
        // defender's horizontal look. The cut is 0.3 + 0.15 × level, and the caster takes 1 + 1.25
        // × level back; at level 2 that is a 45% cut and 3.5 reflected.
        if (mirror > 0 && attacker instanceof LivingEntity caster
                && attacker != defender && isFacing(defender, source, 72.0D)) {
            float reduction = 0.3F + mirror * 0.15F;
            event.setAmount(event.getAmount() * (1.0F - reduction));
            caster.m_6469_(defender.m_269291_().m_269425_(), 1.0F + mirror * 1.25F);
            ServerLevel level = (ServerLevel) defender.m_9236_();
            level.m_8767_(ParticleTypes.f_123808_, defender.m_20185_(), defender.m_20188_() - 0.25, defender.m_20189_(),
                    15, 0.35, 0.45, 0.35, 0.08);
            level.m_5594_(null, defender.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS,
                    0.8F, 1.35F + mirror * 0.08F);
        }

        int spellbreaker = enchantLevel(shield, ModEnchantments.SPELLBREAKER.get());
        // Short-circuiting means an effect is removed only after the cooldown passes, and the
        // cooldown starts only if something was removed, so hits with no harmful effect present
        // cost nothing. The cooldown is 240 - 40 × level ticks, so 120 at level 3.
        if (spellbreaker > 0 && now >= SPELL_READY.getOrDefault(defender.m_20148_(), 0L)
                && breakHarmfulEffect(defender)) {
            long cooldown = 240L - spellbreaker * 40L;
            SPELL_READY.put(defender.m_20148_(), defender instanceof Player p
                    ? CooldownDisplayManager.readyAt(p, now, cooldown) : now + cooldown);
            if (defender instanceof Player p) {
                CooldownDisplayManager.start(p, "spellbreaker",
                        "Spellbreaker " + spellbreaker, now, now + cooldown);
            }
            ServerLevel level = (ServerLevel) defender.m_9236_();
            level.m_8767_(ParticleTypes.f_123771_, defender.m_20185_(), defender.m_20186_() + 1.0, defender.m_20189_(),
                    22, 0.5, 0.7, 0.5, 0.08);
            level.m_5594_(null, defender.m_20183_(), SoundEvents.f_11887_, SoundSource.PLAYERS,
                    0.75F, 1.65F);
        }
    }

    /**
     * Runs at the end of each server-side player tick. The edge checks read state.blocking from
     * the previous tick, which is only overwritten after them, so that assignment must stay below.
     */
    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) {
            return;
        }
        Player player = event.player;
        State state = STATES.computeIfAbsent(player.m_20148_(), ignored -> new State());
        ItemStack shield = player.m_21254_() && ShieldEnchantment.isShield(player.m_21211_())
                ? player.m_21211_() : ItemStack.f_41583_;
        boolean blocking = !shield.m_41619_();
        ItemStack stored = heldStoredFuseShield(player);
        // A charged shield in either hand shows particles every 8 ticks and an extra one every 24.
        // The crossing of the look vector with up gives a point 0.32 blocks to one side.
        if (!stored.m_41619_() && player.f_19797_ % 8 == 0) {
            ServerLevel level = (ServerLevel) player.m_9236_();
            Vec3 side = player.m_20154_()
                    .m_82537_(new Vec3(0.0, 1.0, 0.0))
                    .m_82541_().m_82490_(0.32D);
            double y = player.m_20188_() - 0.42;
            level.m_8767_(ParticleTypes.f_123762_, player.m_20185_() + side.f_82479_, y,
                    player.m_20189_() + side.f_82481_, 3, 0.1, 0.15, 0.1, 0.018);
            if (player.f_19797_ % 24 == 0) {
                level.m_8767_(ParticleTypes.f_123744_, player.m_20185_() + side.f_82479_, y,
                        player.m_20189_() + side.f_82481_, 1, 0.05, 0.08, 0.05, 0.012);
            }
        }

        if (blocking) {
            // Refreshed on every blocking tick so the pincushion release and immunity steps can
            // reach the stack after it is lowered.
            state.lastShield = shield;
            tickHeatShield((ServerLevel) player.m_9236_(), player, shield);
            // The fuse fires only on the tick that crouching with a charge begins; releasing
            // clears the charge, so holding crouch does not repeat it. A pavise needs the first
            // blocking tick while already crouching with no charge, so the player crouches first
            // and then raises the shield.
            boolean fuseInvoking = player.m_6047_() && storedFuseLevel(shield) > 0;
            if (fuseInvoking && !state.fuseInvoking) {
                releaseFuse((ServerLevel) player.m_9236_(), player, shield);
            } else if (!state.blocking && player.m_6047_() && !fuseInvoking) {
                plantPavise((ServerLevel) player.m_9236_(), player, shield);
            }
            state.fuseInvoking = fuseInvoking;
            tickUnshaken(player, shield);
        } else {
            state.fuseInvoking = false;
        }
        // While the window is open, the item cooldown for the last shield is cleared every tick,
        // whether or not the player is still blocking.
        Long immunityUntil = NOTICE_IMMUNITY.get(player.m_20148_());
        if (immunityUntil != null && player.m_9236_().m_46467_() <= immunityUntil
                && !state.lastShield.m_41619_()) {
            player.m_36335_().m_41527_(state.lastShield.m_41720_());
        }
        // On the tick blocking stops, the arrows stored on the shield that was just lowered are
        // fired.
        if (state.blocking && !blocking) {
            releasePincushion((ServerLevel) player.m_9236_(), player, state.lastShield);
        }

        state.blocking = blocking;
        // Uses the owner's tick count, so a pavise advances, expires or absorbs projectiles only
        // while its owner is ticked.
        if (event.player.f_19797_ % 2 == 0) {
            tickPavise((ServerLevel) player.m_9236_(), player.m_20148_());
        }
    }

    /**
     * The blast centre is 2.15 blocks ahead horizontally and 0.85 up. The radius is 2 + 0.35 ×
     * stored, damage is 2 + 1.25 × stored and horizontal knockback is 0.75 + 0.18 × stored. At
     * stored 3 that gives 3.05, 5.75 and 1.29. The charge is cleared before targets are hit.
     */
    private static void releaseFuse(ServerLevel level, Player player,
                                    ItemStack shield) {
        int stored = storedFuseLevel(shield);
        if (stored <= 0) {
            return;
        }
        Vec3 forward = horizontalLook(player);
        Vec3 center = player.m_20182_()
                .m_82549_(forward.m_82490_(2.15D)).m_82520_(0.0, 0.85, 0.0);
        shield.m_41784_().m_128473_(FUSE_LEVEL);
        player.m_5661_(Component.m_237115_("enchantment.enchantaporeum.fusebox.released"), true);
        // Grows a point box on all sides, so the area is a cube, not a sphere.
        AABB area = new AABB(center, center).m_82400_(2.0D + stored * 0.35D);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, area,
                entity -> entity != player && entity.m_6084_() && !player.m_7307_(entity))) {
            Vec3 push = target.m_20182_().m_82546_(center);
            // A target at the centre would normalize to zero, so it is pushed along the player's
            // facing.
            if (push.m_82556_() < 0.01D) {
                push = forward;
            }
            push = push.m_82541_();
            target.m_6469_(player.m_269291_().m_269075_(player), 2.0F + stored * 1.25F);
            target.m_5997_(push.f_82479_ * (0.75D + stored * 0.18D), 0.20D, push.f_82481_ * (0.75D + stored * 0.18D));
        }
        level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_, center.f_82481_, 4, 0.6, 0.5, 0.6, 0.03);
        level.m_8767_(ParticleTypes.f_123744_, center.f_82479_, center.f_82480_, center.f_82481_,
                18 + stored * 5, 0.75, 0.55, 0.75, 0.08);
        level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11913_,
                SoundSource.PLAYERS, 0.8F, 1.25F);
    }

    /**
     * The main hand is checked first; the offhand is used only when the main hand holds no charged
     * shield.
     */
    private static ItemStack heldStoredFuseShield(Player player) {
        ItemStack main = player.m_21205_();
        if (ShieldEnchantment.isShield(main) && storedFuseLevel(main) > 0) {
            return main;
        }
        ItemStack off = player.m_21206_();
        return ShieldEnchantment.isShield(off) && storedFuseLevel(off) > 0 ? off : ItemStack.f_41583_;
    }

    /**
     * While blocking with this enchantment, the player is put out every tick. Particles appear
     * every 5 ticks while burning or in lava, numbering 3 + level.
     */
    private static void tickHeatShield(ServerLevel level, Player player,
                                       ItemStack shield) {
        int level_heat = enchantLevel(shield, ModEnchantments.HEAT_SHIELD.get());
        if (level_heat <= 0) {
            return;
        }
        boolean active = player.m_6060_() || player.m_20077_();
        if (player.m_6060_()) {
            player.m_20095_();
        }
        if (active && player.f_19797_ % 5 == 0) {
            level.m_8767_(ParticleTypes.f_123755_, player.m_20185_(), player.m_20188_() - 0.35, player.m_20189_(),
                    3 + level_heat, 0.32, 0.25, 0.32, 0.025);
        }
    }

    /**
     * Every 20 ticks, each of the three listed effects loses 20 × level ticks by being removed and
     * re-added with the same amplifier and display flags. At level 2, 200 ticks remaining become
     * 160, and an effect that would reach zero or less is simply dropped.
     */
    private static void tickUnshaken(Player player, ItemStack shield) {
        int level = enchantLevel(shield, ModEnchantments.UNSHAKEN.get());
        if (level <= 0 || player.f_19797_ % 20 != 0) {
            return;
        }
        List<MobEffect> harmful = List.of(
                MobEffects.f_216964_,
                MobEffects.f_19604_,
                MobEffects.f_19599_);
        for (MobEffect effect : harmful) {
            MobEffectInstance instance = player.m_21124_(effect);
            if (instance == null) {
                continue;
            }
            int replacementDuration = instance.m_19557_() - 20 * level;
            player.m_21195_(effect);
            if (replacementDuration > 0) {
                player.m_7292_(new MobEffectInstance(effect, replacementDuration,
                        instance.m_19564_(), instance.m_19571_(), instance.m_19572_(),
                        instance.m_19575_()));
            }
        }
    }

    /**
     * Fires min(18, 2 × count + 2 × level) arrows: 6 stored at level 2 gives 16, and 9 stored is
     * capped at 18. The count is cleared before spawning. Each arrow starts one block along the
     * look from just below the eyes and spreads by 11 + 2 × level. The arrows cannot be picked up.
     */
    private static void releasePincushion(ServerLevel level, Player player,
                                          ItemStack shield) {
        if (shield == null || shield.m_41619_()) return;
        int count = shield.m_41784_().m_128451_(PIN_COUNT);
        if (count <= 0) {
            return;
        }
        int enchantLevel = enchantLevel(shield, ModEnchantments.PINCUSHION.get());
        shield.m_41784_().m_128473_(PIN_COUNT);
        int pellets = Math.min(18, count * 2 + enchantLevel * 2);
        for (int i = 0; i < pellets; i++) {
            Arrow arrow = new Arrow(level, player);
            Vec3 look = player.m_20154_();
            arrow.m_6034_(player.m_20185_() + look.f_82479_, player.m_20188_() - 0.15 + look.f_82480_,
                    player.m_20189_() + look.f_82481_);
            arrow.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 1.65F, 11.0F + enchantLevel * 2.0F);
            arrow.m_36781_(0.7D);
            arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
            level.m_7967_(arrow);
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11847_, SoundSource.PLAYERS,
                1.0F, 0.82F);
        level.m_8767_(ParticleTypes.f_123796_, player.m_20185_() + player.m_20154_().f_82479_,
                player.m_20188_() - 0.15, player.m_20189_() + player.m_20154_().f_82481_, 12, 0.3, 0.25, 0.3, 0.08);
    }

    /**
     * Needs the enchantment, an existing player state and an expired cooldown; any earlier pavise
     * is discarded first. The stand's flags are set by saving its tag, editing it and loading it
     * back.
     */
    private static void plantPavise(ServerLevel level, Player player,
                                    ItemStack shield) {
        int level_pavise = enchantLevel(shield, ModEnchantments.PAVISE.get());
        long now = level.m_46467_();
        State state = STATES.get(player.m_20148_());
        if (level_pavise <= 0 || state == null || now < state.paviseReady) {
            return;
        }

        Pavise previous = PAVISES.remove(player.m_20148_());
        if (previous != null) {
            previous.remove();
        }

        Vec3 forward = horizontalLook(player);
        // One point two blocks ahead at foot height; forward is horizontal, so the height does not
        // change.
        Vec3 base = player.m_20182_().m_82549_(forward.m_82490_(1.2D));
        ArmorStand stand = new ArmorStand(level, base.f_82479_, base.f_82480_, base.f_82481_);
        CompoundTag tag = new CompoundTag();
        stand.m_20240_(tag);
        tag.m_128379_("ShowArms", true);
        tag.m_128379_("NoBasePlate", true);
        tag.m_128379_("Invisible", true);
        tag.m_128379_("NoGravity", true);
        tag.m_128379_("Invulnerable", true);
        stand.m_20258_(tag);
        stand.f_19794_ = true;
        // Converts the forward vector to yaw: (0, 0, 1) gives 0 degrees and (1, 0, 0) gives -90
        // degrees.
        float yaw = (float) Math.toDegrees(Math.atan2(-forward.f_82479_, forward.f_82481_));
        stand.m_146922_(yaw);
        stand.m_5618_(yaw);
        stand.m_5616_(yaw);
        stand.m_31623_(new Rotations(-54.0F, 30.0F, 0.0F));
        // The head shows the owner's profile. Equipment copies are reduced to one item each, so
        // the player's stacks are left as they are.
        ItemStack head = new ItemStack(Items.f_42680_);
        head.m_41784_().m_128365_("SkullOwner",
                NbtUtils.m_129230_(new CompoundTag(), player.m_36316_()));
        stand.m_8061_(EquipmentSlot.HEAD, head);
        copyVisualEquipment(player, stand, EquipmentSlot.CHEST);
        copyVisualEquipment(player, stand, EquipmentSlot.LEGS);
        copyVisualEquipment(player, stand, EquipmentSlot.FEET);
        ItemStack visual = shield.m_41777_();
        visual.m_41764_(1);
        stand.m_8061_(EquipmentSlot.OFFHAND, visual);
        level.m_7967_(stand);

        // A second invisible stand at the same spot that carries only the player's helmet.
        ArmorStand helmetLayer = null;
        ItemStack helmet = player.m_6844_(EquipmentSlot.HEAD);
        if (!helmet.m_41619_()) {
            helmetLayer = new ArmorStand(level, base.f_82479_, base.f_82480_, base.f_82481_);
            CompoundTag layerTag = new CompoundTag();
            helmetLayer.m_20240_(layerTag);
            layerTag.m_128379_("NoBasePlate", true);
            layerTag.m_128379_("Invisible", true);
            layerTag.m_128379_("NoGravity", true);
            layerTag.m_128379_("Invulnerable", true);
            layerTag.m_128379_("Silent", true);
            helmetLayer.m_20258_(layerTag);
            helmetLayer.f_19794_ = true;
            helmetLayer.m_146922_(yaw);
            helmetLayer.m_5618_(yaw);
            helmetLayer.m_5616_(yaw);
            ItemStack layerHelmet = helmet.m_41777_();
            layerHelmet.m_41764_(1);
            helmetLayer.m_8061_(EquipmentSlot.HEAD, layerHelmet);
            level.m_7967_(helmetLayer);
        }

        // Durability is 5 + 3 × level and lifetime is 200 + 80 × level ticks; level 2 absorbs 11
        // projectiles over 360 ticks. The 240-tick cooldown starts only once planting has
        // succeeded.
        PAVISES.put(player.m_20148_(), new Pavise(level, player, stand, helmetLayer, forward,
                5 + level_pavise * 3, now + 200L + level_pavise * 80L));
        state.paviseReady = CooldownDisplayManager.readyAt(player, now, 240L);
        CooldownDisplayManager.start(player, "pavise",
                "Pavise " + level_pavise, now, now + 240L);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11677_, SoundSource.PLAYERS,
                0.8F, 0.7F);
    }

    private static void copyVisualEquipment(Player player,
                                            ArmorStand stand,
                                            EquipmentSlot slot) {
        ItemStack stack = player.m_6844_(slot);
        if (!stack.m_41619_()) {
            ItemStack visual = stack.m_41777_();
            visual.m_41764_(1);
            stand.m_8061_(slot, visual);
        }
    }

    /**
     * Does nothing when the pavise belongs to a different level from the one passed in, so it is
     * not ticked while its owner is in another level.
     */
    private static void tickPavise(ServerLevel level, UUID owner) {
        Pavise pavise = PAVISES.get(owner);
        if (pavise == null || pavise.level != level) {
            return;
        }
        if (!pavise.tick()) {
            PAVISES.remove(owner);
        }
    }

    /**
     * Reaches enemies within the defender's bounds grown by 3 + level, with effects lasting 25 +
     * 10 × level ticks. At level 2 that is 5 blocks and 45 ticks, and the two named boss types get
     * a third by integer division, which is 15.
     */
    private static void ringBell(ServerLevel level, LivingEntity defender, int level_bell) {
        double range = 3.0D + level_bell;
        int duration = 25 + level_bell * 10;
        for (LivingEntity entity : level.m_6443_(LivingEntity.class,
                defender.m_20191_().m_82400_(range),
                entity -> entity != defender && isEnemy(defender, entity))) {
            int effectiveDuration = entity instanceof EnderDragon
                    || entity instanceof WitherBoss
                    ? duration / 3 : duration;
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, effectiveDuration, 4));
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19613_, effectiveDuration, 1));
        }
        level.m_8767_(ParticleTypes.f_123758_, defender.m_20185_(), defender.m_20186_() + 1.0, defender.m_20189_(),
                28, range * 0.55D, 0.7D, range * 0.55D, 0.02D);
        level.m_5594_(null, defender.m_20183_(), SoundEvents.f_11699_, SoundSource.PLAYERS,
                1.2F, 0.75F + level_bell * 0.08F);
    }

    /**
     * The sort key puts amplifier first and remaining duration second: amplifier 1 with 40 ticks
     * scores 100040 and beats amplifier 0 with 6000 ticks. Returns whether the removal took
     * effect.
     */
    private static boolean breakHarmfulEffect(LivingEntity defender) {
        MobEffectInstance selected = defender.m_21220_().stream()
                .filter(effect -> effect.m_19544_().m_19483_() == MobEffectCategory.HARMFUL)
                .max(Comparator.comparingInt(effect -> effect.m_19564_() * 100000 + effect.m_19557_()))
                .orElse(null);
        return selected != null && defender.m_21195_(selected.m_19544_());
    }

    private static boolean isHostileMagic(DamageSource source) {
        return source.m_276093_(DamageTypes.f_268515_) || source.m_276093_(DamageTypes.f_268530_)
                || source.m_276093_(DamageTypes.f_268679_) || source.m_276093_(DamageTypes.f_268482_);
    }

    /**
     * With no source position the check passes, and a source at the defender's own position fails.
     * Otherwise the horizontal look is compared with the horizontal direction to the source
     * against cos(72°), about 0.31. A source straight above normalizes to zero and so fails.
     */
    private static boolean isFacing(LivingEntity defender, DamageSource source, double degrees) {
        Vec3 origin = source.m_7270_();
        if (origin == null) {
            return true;
        }
        Vec3 toSource = origin.m_82546_(defender.m_20182_());
        if (toSource.m_82556_() <= 0.001D) {
            return false;
        }
        return horizontalLook(defender).m_82526_(new Vec3(
                toSource.f_82479_, 0.0, toSource.f_82481_).m_82541_()) >= Math.cos(Math.toRadians(degrees));
    }

    /**
     * Empty unless the entity is actively using an item that ShieldEnchantment counts as a shield.
     */
    private static ItemStack activeShield(LivingEntity entity) {
        if (!entity.m_21254_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = entity.m_21211_();
        return ShieldEnchantment.isShield(stack) ? stack : ItemStack.f_41583_;
    }

    /**
     * Empty stacks return 0 without a lookup, so callers can pass the empty stack returned by
     * activeShield.
     */
    private static int enchantLevel(ItemStack stack, Enchantment enchantment) {
        return stack.m_41619_() ? 0 : EnchantmentLevels.getItemEnchantmentLevel(enchantment, stack);
    }

    /**
     * Drops the vertical part of the look; looking almost straight up or down falls back to +Z, so
     * the result always has unit length.
     */
    private static Vec3 horizontalLook(LivingEntity entity) {
        Vec3 look = entity.m_20154_();
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        return horizontal.m_82556_() < 0.001D ? new Vec3(0.0, 0.0, 1.0)
                : horizontal.m_82541_();
    }

    /**
     * Allies are never enemies and Enemy mobs always are. Players count unless they are in
     * creative or spectator mode. Any other mob counts only if it last hurt the defender or the
     * defender last hurt it.
     */
    private static boolean isEnemy(LivingEntity defender, LivingEntity target) {
        if (defender.m_7307_(target)) return false;
        if (target instanceof Enemy) return true;
        if (target instanceof Player player) {
            return !player.m_7500_() && !player.m_5833_();
        }
        return target.m_21188_() == defender || defender.m_21214_() == target;
    }

    /**
     * Discards the player's pavise stands and drops every per-player entry, so a returning player
     * starts without cooldowns.
     */
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().m_20148_();
        STATES.remove(id);
        SPELL_READY.remove(id);
        BELL_READY.remove(id);
        UNDERDOG_READY.remove(id);
        FINAL_NOTICE_READY.remove(id);
        NOTICE_IMMUNITY.remove(id);
        Pavise pavise = PAVISES.remove(id);
        if (pavise != null) {
            pavise.remove();
        }
    }

    /**
     * Discards every pavise's stands before clearing the maps, because the static maps outlive a
     * single server run.
     */
    @SubscribeEvent
    public static void serverStopped(ServerStoppedEvent event) {
        PAVISES.values().forEach(Pavise::remove);
        PAVISES.clear();
        STATES.clear();
        SPELL_READY.clear();
        BELL_READY.clear();
        UNDERDOG_READY.clear();
        FINAL_NOTICE_READY.clear();
        NOTICE_IMMUNITY.clear();
    }
}
