/*
 * Applies a family of stick enchantments by reacting to Forge events: melee hurt, left-clicking a
 * block, right-clicking an item, per-tick player and living updates, death, logout and dimension
 * change. State lives in each entity's persistent NBT under the key constants below. The attacker
 * holds ability ready-times, the Big Stick charge and cooldown ticks, the Chopsticks combo and the
 * drum beat counter. Targets hold the Sticky and Splinterlash timers, and players the placed
 * glow-light position. The Big Stick wind-up is shared by physicalStickHit, drumBlock, playerTick
 * and the fetch throw, which all read and rewrite the same charge-start and cooldown-until tags.
 * Progress bars go through CooldownDisplayManager under keys such as "stick_<key>",
 * "big_stick_charge" and "big_stick_cooldown".
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentEnablement;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.enchantment.StickEnchantment;
import com.norlalia.enchantaporeum.entity.ElementalOrbEntity;
import com.norlalia.enchantaporeum.entity.ThrownStickEntity;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StickEnchantmentEvents {
    /**
     * Despite its name, this tag holds the tick at which the current Big Stick charge began. A
     * value of zero or an absent tag is treated as "no charge in progress".
     */
    private static final String LAST_STICK_HIT = "EnchantaporeumBigStickChargeStart";
    /**
     * Tick until which Big Stick cannot charge. consumeOrResetBigStick sets it to now + 40 after a
     * charged hit, and startBigStickCharge removes it.
     */
    private static final String BIG_STICK_COOLDOWN_UNTIL = "EnchantaporeumBigStickCooldownUntil";
    /**
     * Written by playerTick so that the first tick of holding a Big Stick can be told apart from
     * later ticks. The first tick restarts the wind-up and forces the progress bar to refresh.
     */
    private static final String BIG_STICK_HELD = "EnchantaporeumBigStickHeld";
    /**
     * A hit counts as charged only when now >= chargeStart + 60. For example, a charge started at
     * tick 1000 is ready from tick 1060.
     */
    private static final long BIG_STICK_CHARGE_TICKS = 60L;
    private static final long BIG_STICK_COOLDOWN_TICKS = 40L;
    /**
     * The three Chopsticks tags on the attacker hold the last target's UUID, the current chain
     * length and the tick of the last counted hit.
     */
    private static final String CHOP_TARGET = "EnchantaporeumChopTarget";
    private static final String CHOP_CHAIN = "EnchantaporeumChopChain";
    private static final String CHOP_TIME = "EnchantaporeumChopTime";
    /**
     * Running counter on the player, read modulo 16 by playDrum to pick the next note.
     */
    private static final String DRUM_BEAT = "EnchantaporeumDrumBeat";
    /**
     * Block position of the light block placed for Glowstick, packed into a long so it can be
     * removed later from any handler.
     */
    private static final String GLOW_POS = "EnchantaporeumGlowstickLight";
    /**
     * The six Splinterlash tags are written on the target: the end tick, the rank, the attacker's
     * UUID and the target's last x, y and z. livingTick uses the stored position to detect
     * movement between ticks.
     */
    private static final String BLEED_UNTIL = "EnchantaporeumSplinterlashUntil";
    private static final String BLEED_LEVEL = "EnchantaporeumSplinterlashLevel";
    private static final String BLEED_OWNER = "EnchantaporeumSplinterlashOwner";
    private static final String BLEED_X = "EnchantaporeumSplinterlashX";
    private static final String BLEED_Y = "EnchantaporeumSplinterlashY";
    private static final String BLEED_Z = "EnchantaporeumSplinterlashZ";
    /**
     * Tick until which the Sticky slow lasts on the target. applyStickyHoney only ever raises it.
     */
    private static final String STICKY_UNTIL = "EnchantaporeumStickyUntil";
    /**
     * Each cooldown-gated ability stores its ready tick under this prefix plus its key, for
     * example "EnchantaporeumStickReady_vault".
     */
    private static final String READY_PREFIX = "EnchantaporeumStickReady_";
    /**
     * Next tick at which a rank-16 holder may hear the ambient sound. Rank-16 hits push it 100
     * ticks ahead.
     */
    private static final String FINAL_STICK_AMBIENT_AT = "EnchantaporeumFinalStickAmbientAt";
    /**
     * Fixed modifier UUIDs let the code look up, compare and remove its own speed modifiers
     * without stacking duplicates.
     */
    private static final UUID WALKING_SPEED = UUID.fromString("21879b98-e914-4eaa-a5c5-6ad3860ae01c");
    private static final UUID STICKY_SPEED = UUID.fromString("ba15d6f5-9922-4ba3-b6cd-f87bdb97b3de");
    /**
     * Set only while livingTick deals bleed damage. That damage raises a LivingHurtEvent with the
     * owner as its source, and this flag makes physicalStickHit ignore it instead of applying
     * stick effects again.
     */
    private static boolean applyingSplinterlash;

    private StickEnchantmentEvents() {
    }

    /**
     * Runs at HIGH priority so the damage changes land before later listeners read the amount.
     * Effects are applied in a fixed order and each adds to the current amount. Big Stick must
     * come before Slapstick because bigStickCharged feeds the Slapstick synergy.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void physicalStickHit(LivingHurtEvent event) {
        if (applyingSplinterlash) {
            return;
        }

        // Both entities of the damage source must be the same Player, so damage whose two entities
        // differ, or that has no player, is ignored.
        if (!(event.getSource().m_7639_() instanceof Player attacker)
                || event.getSource().m_7640_() != attacker) {
            return;
        }

        ItemStack stick = attacker.m_21205_();

        if (!StickEnchantment.isStick(stick)) {
            return;
        }

        LivingEntity target = event.getEntity();
        long now = attacker.m_9236_().m_46467_();
        // Called for every qualifying stick hit, before any enchantment check.
        StickUtilityEvents.pointAndLaugh(attacker, target);

        int pointy = level(stick, ModEnchantments.POINTY.get());
        // Pointy adds 0.55 flat damage per rank; rank 3 adds 1.65.
        if (pointy > 0) {
            event.setAmount(event.getAmount() + pointy * 0.55F);
        }

        int chopsticks = level(stick, ModEnchantments.CHOPSTICKS.get());
        if (chopsticks > 0) {
            CompoundTag data = attacker.getPersistentData();
            // The chain cap grows with rank. At rank 2 the cap is 4, so consecutive hits on one
            // target give chains of 1, 2, 3, 4, 4.
            int maxChain = 2 + chopsticks;
            int chain = 1;
            // The chain continues only for the same target UUID and within 45 ticks (inclusive) of
            // the previous hit. Otherwise it restarts at 1, and the first hit in a chain gets no
            // bonus.
            if (data.m_128403_(CHOP_TARGET)
                    && data.m_128342_(CHOP_TARGET).equals(target.m_20148_())
                    && data.m_128454_(CHOP_TIME) + 45L >= now) {
                chain = Math.min(maxChain, data.m_128451_(CHOP_CHAIN) + 1);
            }
            // The tags are rewritten on every Chopsticks hit, so hitting a new target resets the
            // combo to that target.
            data.m_128362_(CHOP_TARGET, target.m_20148_());
            data.m_128405_(CHOP_CHAIN, chain);
            data.m_128356_(CHOP_TIME, now);

            // Example: rank 2 at chain 4 gives (4 - 1) * 2 * 0.13 = 0.78 bonus damage.
            float bonus = (chain - 1) * chopsticks * 0.13F;
            event.setAmount(event.getAmount() + bonus);

            String filled = "◆".repeat(chain);
            String empty = "◇".repeat(maxChain - chain);
            // The bonus is shown with one decimal by rounding to tenths. 0.78 becomes 8 tenths,
            // which prints as "0.8". The bonus is never negative, so the integer and remainder
            // parts stay non-negative.
            int tenths = Math.round(bonus * 10.0F);
            String damageText = (tenths / 10) + "." + Math.abs(tenths % 10);
            attacker.m_5661_(Component.m_237113_("CHOPSTICKS  " + filled + empty + "  +" + damageText + " DMG")
                    .m_130940_(chain >= maxChain ? ChatFormatting.GOLD : ChatFormatting.YELLOW), true);
            // Particles start at chain 4, or at the cap when the cap is lower. At rank 1 the cap
            // is 3, so they start from the third hit.
            if (chain >= Math.min(4, maxChain) && attacker.m_9236_() instanceof ServerLevel server) {
                server.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55,
                        target.m_20189_(), 3 + chain, 0.18, 0.22, 0.18, 0.08);
            }
        }

        int bigStick = level(stick, ModEnchantments.BIG_STICK.get());
        boolean bigStickCharged = false;
        if (bigStick > 0) {
            // Returns true only for a fully charged swing. An early swing restarts the 60-tick
            // wind-up, and a swing during cooldown changes nothing.
            bigStickCharged = consumeOrResetBigStick(attacker, bigStick, now);
            if (bigStickCharged) {
                // A fully charged hit deals extra damage, launches the target and starts the cooldown.
                event.setAmount(event.getAmount() + 0.35F + bigStick * 0.25F);
                Vec3 away = target.m_20182_().m_82546_(attacker.m_20182_());
                // Skipped when the two positions nearly coincide, because a near-zero vector has
                // no usable direction to normalise.
                if (away.m_82556_() > 0.001) {
                    target.m_20256_(target.m_20184_()
                            .m_82549_(away.m_82541_().m_82490_(0.3 + bigStick * 0.1))
                            .m_82520_(0.0, 0.12 + bigStick * 0.025, 0.0));
                    target.f_19864_ = true;
                }
                attacker.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_244021_,
                        SoundSource.PLAYERS, 0.92F, 0.58F + bigStick * 0.03F);
                if (attacker.m_9236_() instanceof ServerLevel server) {
                    server.m_8767_(ParticleTypes.f_123759_, target.m_20185_(),
                            target.m_20186_() + 0.55, target.m_20189_(), 8 + bigStick * 3,
                            0.34 + bigStick * 0.08, 0.22, 0.34 + bigStick * 0.08, 0.055);
                    // At rank 5 and above, every other living entity within 3.25 of the target's
                    // box is pushed away from the target by 0.34, plus 0.1 upward.
                    if (bigStick >= 5) {
                        for (LivingEntity nearby : server.m_6443_(LivingEntity.class,
                                target.m_20191_().m_82400_(3.25),
                                e -> e != attacker && e != target && e.m_6084_())) {
                            Vec3 push = nearby.m_20182_().m_82546_(target.m_20182_());
                            if (push.m_82556_() > 0.001) {
                                nearby.m_20256_(nearby.m_20184_().m_82549_(push.m_82541_().m_82490_(0.34))
                                        .m_82520_(0.0, 0.1, 0.0));
                                nearby.f_19864_ = true;
                            }
                        }
                    }
                }
            }
        }

        int sticky = level(stick, ModEnchantments.STICKY.get());
        // The effect fires at most once per 20 ticks per player, because activate stores the next
        // ready tick.
        if (sticky > 0 && activate(attacker, "sticky", "Sticky", sticky, 20L)) {
            applyStickyHoney(target, sticky);
        }

        int slapstick = level(stick, ModEnchantments.SLAPSTICK.get());
        if (slapstick > 0 && activate(attacker, "slapstick", "Slapstick", slapstick, 30L)) {
            Vec3 away = target.m_20182_().m_82546_(attacker.m_20182_());
            // When attacker and target overlap, the attacker's m_20154_ vector is used as the push
            // direction instead.
            if (away.m_82556_() < 0.001) {
                away = attacker.m_20154_();
            }
            // A charged Big Stick hit multiplies Slapstick's horizontal launch. Example: Big Stick
            // 2 and Slapstick 1 give synergy 1.45 + 0.11 = 1.56, horizontal (0.85 + 0.55) * 1.56 =
            // 2.184, and upward (0.18 + 0.06) * 1.65 = 0.396.
            double synergy = bigStickCharged && bigStick > 0 ? 1.45 + bigStick * 0.055 : 1.0;
            Vec3 launch = away.m_82541_().m_82490_((0.85 + slapstick * 0.55) * synergy)
                    .m_82520_(0.0, (0.18 + slapstick * 0.06) * (bigStickCharged ? 1.65 : 1.0), 0.0);
            target.m_20256_(target.m_20184_().m_82549_(launch));
            target.f_19864_ = true;
            attacker.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_244426_,
                    SoundSource.PLAYERS, bigStickCharged ? 1.35F : 1.1F, 0.52F + attacker.m_217043_().m_188501_() * 0.12F);
            if (bigStickCharged && attacker.m_9236_() instanceof ServerLevel server) {
                server.m_8767_(ParticleTypes.f_123813_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.45,
                        target.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
                server.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.45,
                        target.m_20189_(), 16 + bigStick * 2, 0.42, 0.32, 0.42, 0.18);
            }
        }

        if (level(stick, ModEnchantments.DRUMSTICK.get()) > 0) {
            playDrum(attacker, target.m_20183_());
        }

        // Glowstick hits need no cooldown. Each one applies a 100-tick effect at amplifier 0 and
        // spawns particles on server levels.
        if (level(stick, ModEnchantments.GLOWSTICK.get()) > 0) {
            target.m_20254_(3);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 100, 0, false, false));
            if (attacker.m_9236_() instanceof ServerLevel server) {
                server.m_8767_(ParticleTypes.f_123810_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5,
                        target.m_20189_(), 8, 0.22, 0.3, 0.22, 0.025);
            }
        }

        int splinter = level(stick, ModEnchantments.SPLINTERLASH.get());
        // The cooldown shortens by 5 ticks per rank, so rank 3 waits 50 ticks. At rank 0 the value
        // is computed but unused.
        long splinterCooldown = 65L - splinter * 5L;
        if (splinter > 0 && activate(attacker, "splinterlash", "Splinterlash", splinter, splinterCooldown)) {
            CompoundTag data = target.getPersistentData();
            // Bleed lasts 70 + 20 per rank ticks (rank 3 gives 130). The current position is
            // stored so livingTick's first check sees no movement yet.
            data.m_128356_(BLEED_UNTIL, now + 70L + splinter * 20L);
            data.m_128405_(BLEED_LEVEL, splinter);
            data.m_128362_(BLEED_OWNER, attacker.m_20148_());
            data.m_128347_(BLEED_X, target.m_20185_());
            data.m_128347_(BLEED_Y, target.m_20186_());
            data.m_128347_(BLEED_Z, target.m_20189_());
        }

        int absurd = level(stick, ModEnchantments.STICK.get());
        // STICK ranks from 8 upward add an increasing launch. beyond counts ranks past 8; it is
        // capped at 7 for the launch values, but particle counts and spreads use it uncapped.
        if (absurd >= 8 && attacker.m_9236_() instanceof ServerLevel server) {
            int beyond = Math.max(0, absurd - 8);
            // Below 16 the hit gains 0.18 + 0.13 per rank past 8. Rank 10 adds 0.44 damage, with
            // horizontal 0.34 + 0.16 = 0.5 and vertical 1.55 + 0.07 = 1.62.
            if (absurd < 16) {
                event.setAmount(event.getAmount() + 0.18F + beyond * 0.13F);
            }
            double horizontal = 0.34 + Math.min(7, beyond) * 0.08;
            double vertical = 1.55 + Math.min(7, beyond) * 0.035;
            // At 16 and above the damage is raised to at least 6 and the launch is fixed at 4.25
            // horizontal and 1.45 upward, matching applyFinalFetchImpact.
            if (absurd >= 16) {
                event.setAmount(Math.max(event.getAmount(), 6.0F));
                horizontal = 4.25;
                vertical = 1.45;
            }
            // The horizontal push comes from the attacker's m_20154_ vector with y dropped. If
            // that is near zero, the flattened attacker-to-target offset is used, and failing that
            // the +Z axis, so normalising never sees a zero vector.
            Vec3 direction = attacker.m_20154_();
            Vec3 horizontalDirection = new Vec3(direction.f_82479_, 0.0, direction.f_82481_);
            if (horizontalDirection.m_82556_() < 0.001) {
                horizontalDirection = target.m_20182_().m_82546_(attacker.m_20182_()).m_82542_(1.0, 0.0, 1.0);
            }
            if (horizontalDirection.m_82556_() < 0.001) {
                horizontalDirection = new Vec3(0.0, 0.0, 1.0);
            }
            horizontalDirection = horizontalDirection.m_82541_();
            target.m_20256_(target.m_20184_().m_82549_(horizontalDirection.m_82490_(horizontal))
                    .m_82520_(0.0, vertical, 0.0));
            target.f_19864_ = true;
            // Particle count is 20 + 3 per rank past 8 (rank 10 gives 26), or a fixed 54 at rank
            // 16 and above.
            int spectacle = absurd >= 16 ? 54 : 20 + beyond * 3;
            server.m_8767_(ParticleTypes.f_123767_, target.m_20185_(), target.m_20186_() + 0.7, target.m_20189_(),
                    spectacle, 0.48 + beyond * 0.035, 0.55, 0.48 + beyond * 0.035, 0.14);
            server.m_8767_(ParticleTypes.f_123810_, target.m_20185_(), target.m_20186_() + 0.7, target.m_20189_(),
                    absurd >= 16 ? 30 : 10 + beyond * 2, 0.36, 0.44, 0.36, 0.07);
            spontaneousStickBurst(server, target, absurd);
            if (absurd >= 16) {
                // Pushes the holder's next ambient sound 100 ticks out, so it does not play right
                // on top of the impact sounds.
                attacker.getPersistentData().m_128356_(FINAL_STICK_AMBIENT_AT, server.m_46467_() + 100L);
                AxeAdvancedCombatEvents.finalStickSeismicImpact(server, target);
            }
            playTheStickSounds(server, target.m_20183_());
        }

    }

    /**
     * Left-clicking a block with a stick also drives the Big Stick cycle. A fully charged swing at
     * a block uses the charge and starts the 40-tick cooldown without hitting anything, and an
     * early swing restarts the wind-up.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void drumBlock(PlayerInteractEvent.LeftClickBlock event) {
        // Only the START action is handled, so one block click advances the Big Stick and drum
        // state once.
        if (event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START) {
            return;
        }

        Player player = event.getEntity();
        if (player.m_9236_().f_46443_) {
            return;
        }

        ItemStack stick = player.m_21205_();

        if (!StickEnchantment.isStick(stick)) {
            return;
        }

        int bigStick = level(stick, ModEnchantments.BIG_STICK.get());
        if (bigStick > 0) {
            consumeOrResetBigStick(player, bigStick, player.m_9236_().m_46467_());
        }

        if (level(stick, ModEnchantments.DRUMSTICK.get()) > 0) {
            playDrum(player, event.getPos());
        }
    }

    /**
     * Abilities are tried in order: Wayfinder, then Vault (which also needs m_6144_), then Fetch,
     * then Magic Stick. Each branch that takes over returns, so a stick holding several of them
     * uses only the first that applies.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void rightClick(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        ItemStack stick = event.getItemStack();

        if (!StickEnchantment.isStick(stick)) {
            return;
        }

        if (StickUtilityEvents.tryWayfinder(event, stick)) {
            return;
        }

        int vault = level(stick, ModEnchantments.VAULT.get());
        if (vault > 0 && player.m_6144_()) {
            // The event is cancelled with SUCCESS before the side and cooldown checks. While Vault
            // applies, the item's normal use is suppressed even when the ability itself is cooling
            // down.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            if (player.m_9236_().f_46443_
                    || !activate(player, "vault", "Vault", vault, 58L - vault * 6L)) {
                return;
            }
            Vec3 look = player.m_20154_();
            Vec3 horizontal = new Vec3(look.f_82479_, 0.0, look.f_82481_);
            // A near-vertical m_20154_ vector leaves this flattened vector near zero and
            // unnormalised, so the vault becomes almost purely upward.
            if (horizontal.m_82556_() > 0.001) {
                horizontal = horizontal.m_82541_();
            }
            // Existing velocity is damped to 35%, then the push is added: 0.34 + 0.1 per rank
            // horizontally and 0.58 + 0.16 per rank upward. Rank 2 gives 0.54 and 0.9.
            player.m_20256_(player.m_20184_().m_82490_(0.35)
                    .m_82549_(horizontal.m_82490_(0.34 + vault * 0.1))
                    .m_82520_(0.0, 0.58 + vault * 0.16, 0.0));
            player.f_19864_ = true;
            player.f_19789_ = 0.0F;
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12517_,
                    SoundSource.PLAYERS, 0.65F, 1.25F + vault * 0.08F);
            return;
        }

        int magic = level(stick, ModEnchantments.MAGIC_STICK.get());
        int fetch = level(stick, ModEnchantments.FETCH.get());

        if (fetch > 0) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            if (!(player.m_9236_() instanceof ServerLevel server)) {
                return;
            }
            long now = server.m_46467_();
            String readyTag = READY_PREFIX + "fetch";
            // Fetch keeps its own ready tag instead of using activate, so the 36-tick cooldown is
            // only set after the thrown entity has been added to the world successfully.
            if (now < player.getPersistentData().m_128454_(readyTag)) {
                return;
            }
            // A one-item copy of the stack is thrown, keeping its enchantments. The scale reflects
            // the current Big Stick charge, but reading it does not consume the charge.
            ItemStack thrown = stick.m_41777_();
            thrown.m_41764_(1);
            float bigStickThrowScale = currentBigStickThrowScale(player, thrown, now);
            ThrownStickEntity entity = new ThrownStickEntity(server, player, thrown, event.getHand());
            entity.setRenderScale(bigStickThrowScale);
            Vec3 direction = player.m_20154_().m_82541_();
            entity.m_20256_(direction.m_82490_(1.28));
            if (!server.m_7967_(entity)) {
                return;
            }
            // The held stack is shrunk only after a successful spawn. If it empties, the hand slot
            // is set to an empty stack.
            stick.m_41774_(1);
            if (stick.m_41619_()) {
                player.m_21008_(event.getHand(), ItemStack.f_41583_);
            }
            long ready = now + 36L;
            player.getPersistentData().m_128356_(readyTag, ready);
            CooldownDisplayManager.start(player, "stick_fetch", "Fetch", now, ready);
            server.m_5594_(null, player.m_20183_(), SoundEvents.f_12520_, SoundSource.PLAYERS,
                    0.72F, 1.42F);
            return;
        }

        if (magic > 0) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            // Cooldown is 100 - 10 per rank ticks; rank 4 waits 60. Off a server level, the event
            // is still cancelled but nothing else happens.
            long cooldown = 100L - magic * 10L;
            if (!(player.m_9236_() instanceof ServerLevel server)
                    || !activate(player, "magic_stick", "Magic Stick", magic, cooldown)) {
                return;
            }
            // Stick of Lies on the same stack is passed to the orb as a flag.
            boolean liar = level(stick, ModEnchantments.STICK_OF_LIES.get()) > 0;
            ElementalOrbEntity orb = new ElementalOrbEntity(server, player, magic, liar);
            // The orb starts 0.55 along the m_20154_ vector from the m_146892_ position, lowered
            // by 0.12. Its speed is 1.1 + 0.07 per rank.
            Vec3 origin = player.m_146892_().m_82549_(player.m_20154_().m_82490_(0.55));
            orb.m_6034_(origin.f_82479_, origin.f_82480_ - 0.12, origin.f_82481_);
            orb.m_20256_(player.m_20154_().m_82541_().m_82490_(1.1 + magic * 0.07));
            server.m_7967_(orb);
            server.m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS,
                    0.72F, 0.78F + server.f_46441_.m_188501_() * 0.45F);
        }
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick at the END phase and only on the server-side level.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) {
            return;
        }

        Player player = event.player;
        // Each per-tick enchantment takes the higher rank found on the two stacks read from the
        // player.
        int bigStick = Math.max(level(player.m_21205_(), ModEnchantments.BIG_STICK.get()),
                level(player.m_21206_(), ModEnchantments.BIG_STICK.get()));
        long now = player.m_9236_().m_46467_();
        CompoundTag playerData = player.getPersistentData();
        boolean wasHoldingBigStick = playerData.m_128471_(BIG_STICK_HELD);
        if (bigStick > 0) {
            if (!wasHoldingBigStick) {
                playerData.m_128379_(BIG_STICK_HELD, true);
            }
            long cooldownUntil = playerData.m_128454_(BIG_STICK_COOLDOWN_UNTIL);
            // Equipping a Big Stick after any cooldown has passed restarts the wind-up from zero,
            // even if an older charge start was still stored.
            if (!wasHoldingBigStick && now >= cooldownUntil) {
                // A fresh equip starts a full wind-up.
                startBigStickCharge(player, bigStick, now);
                // Zeroing the local lets the branch below treat the fresh charge as in progress.
                cooldownUntil = 0L;
            }
            // During cooldown the charge bar is hidden. The cooldown bar is refreshed on the first
            // held tick and then every 10 ticks, with its start rebuilt as cooldownUntil - 40.
            if (now < cooldownUntil) {
                CooldownDisplayManager.cancel(player, "big_stick_charge");
                if (!wasHoldingBigStick || player.f_19797_ % 10 == 0) {
                    CooldownDisplayManager.start(player, "big_stick_cooldown",
                            "Big Stick " + bigStick, Math.max(0L, cooldownUntil - BIG_STICK_COOLDOWN_TICKS), cooldownUntil);
                }
            } else if (cooldownUntil > 0L) {
                playerData.m_128473_(BIG_STICK_COOLDOWN_UNTIL);
                startBigStickCharge(player, bigStick, now);
            } else {
                long chargeStart = playerData.m_128454_(LAST_STICK_HIT);
                // No charge start is stored, for example after a charged hit cleared it, so a new
                // wind-up starts here.
                if (chargeStart <= 0L) {
                    startBigStickCharge(player, bigStick, now);
                } else if (now < chargeStart + BIG_STICK_CHARGE_TICKS) {
                    if (!wasHoldingBigStick || player.f_19797_ % 10 == 0) {
                        CooldownDisplayManager.start(player, "big_stick_charge",
                                "Big Stick " + bigStick, chargeStart, chargeStart + BIG_STICK_CHARGE_TICKS);
                    }
                }
            }
        } else if (wasHoldingBigStick) {
            playerData.m_128379_(BIG_STICK_HELD, false);
            CooldownDisplayManager.cancel(player, "big_stick_charge");
            CooldownDisplayManager.cancel(player, "big_stick_cooldown");
        }

        int walking = Math.max(level(player.m_21205_(), ModEnchantments.WALKING_STICK.get()),
                level(player.m_21206_(), ModEnchantments.WALKING_STICK.get()));
        // Called every tick, including at rank 0, so the speed modifier is removed as soon as no
        // Walking Stick is held.
        updateWalkingSpeed(player, walking);
        // Particles spawn every 4 ticks, only when the level is a ServerLevel, m_20096_ is true
        // and the m_165925_ motion value exceeds 0.0025. Ranks 3 and up add a second particle
        // every 12 ticks.
        if (walking > 0 && player.m_20096_() && player.m_20184_().m_165925_() > 0.0025
                && player.m_9236_() instanceof ServerLevel server && player.f_19797_ % 4 == 0) {
            server.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.05, player.m_20189_(),
                    1 + walking / 2, 0.16, 0.025, 0.16, 0.015 + walking * 0.004);
            if (walking >= 3 && player.f_19797_ % 12 == 0) {
                server.m_8767_(ParticleTypes.f_123748_, player.m_20185_(), player.m_20186_() + 0.18, player.m_20189_(),
                        1, 0.2, 0.08, 0.2, 0.01);
            }
        }

        int glow = Math.max(level(player.m_21205_(), ModEnchantments.GLOWSTICK.get()),
                level(player.m_21206_(), ModEnchantments.GLOWSTICK.get()));
        // Runs every tick, so the light block follows the player and is removed once neither stack
        // has Glowstick.
        updateGlowLight(player, glow > 0);

        int shepherd = Math.max(level(player.m_21205_(), ModEnchantments.SHEPHERD.get()),
                level(player.m_21206_(), ModEnchantments.SHEPHERD.get()));
        // Shepherd pathing is refreshed every 10 ticks rather than every tick.
        if (player.f_19797_ % 10 == 0 && shepherd > 0) {
            shepherd(player, shepherd);
        }

        int prestigeStick = Math.max(level(player.m_21205_(), ModEnchantments.STICK.get()),
                level(player.m_21206_(), ModEnchantments.STICK.get()));
        // STICK rank 12 and above gets ambient particles every 12 ticks, or every 6 ticks with a
        // different particle at 16. Rank 15 and up also has a 1-in-4 chance of an extra burst on
        // those ticks.
        if (prestigeStick >= 12 && player.m_9236_() instanceof ServerLevel server) {
            if (player.f_19797_ % (prestigeStick >= 16 ? 6 : 12) == 0) {
                server.m_8767_(prestigeStick >= 16 ? ParticleTypes.f_123789_ : ParticleTypes.f_123809_,
                        player.m_20185_(), player.m_20186_() + 0.9, player.m_20189_(), prestigeStick >= 16 ? 4 : 2,
                        0.42, 0.65, 0.42, 0.015);
                if (prestigeStick >= 15 && server.f_46441_.m_188503_(4) == 0) {
                    server.m_8767_(ParticleTypes.f_175830_, player.m_20185_(), player.m_20186_() + 1.0,
                            player.m_20189_(), 2, 0.35, 0.55, 0.35, 0.025);
                }
            }
            if (prestigeStick >= 16) {
                long nextAmbient = playerData.m_128454_(FINAL_STICK_AMBIENT_AT);
                // At rank 16 and above, an ambient sound plays when the stored tick is reached,
                // and the next one is set 120 to 299 ticks later.
                if (now >= nextAmbient) {
                    playFinalStickAmbient(server, player);
                    playerData.m_128356_(FINAL_STICK_AMBIENT_AT, now + 120L + server.f_46441_.m_188503_(180));
                }
            }
        }
    }

    /**
     * Runs for every living entity on every server tick. Sticky is handled first, and the
     * Splinterlash early returns below do not affect it.
     */
    @SubscribeEvent
    public static void livingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity target = event.getEntity();

        if (target.m_9236_().f_46443_ || !(target.m_9236_() instanceof ServerLevel server)) {
            return;
        }

        CompoundTag data = target.getPersistentData();
        long now = server.m_46467_();
        long stickyUntil = data.m_128454_(STICKY_UNTIL);
        AttributeInstance movement = target.m_21051_(Attributes.f_22279_);
        // The -0.6 MULTIPLY_TOTAL modifier leaves 40% of movement speed. It is re-added if
        // something removed it while Sticky is still active.
        if (stickyUntil > now) {
            if (movement != null && movement.m_22111_(STICKY_SPEED) == null) {
                movement.m_22118_(new AttributeModifier(STICKY_SPEED,
                        "Enchantaporeum sticky honey drag", -0.6, AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
            Vec3 motion = target.m_20184_();
            // Upward motion is capped at 0.1 while stuck, which keeps the target from jumping or
            // being launched clear.
            if (motion.f_82480_ > 0.1) {
                target.m_20334_(motion.f_82479_, 0.1, motion.f_82481_);
                target.f_19864_ = true;
            }
            if (target.f_19797_ % 8 == 0) {
                server.m_8767_(ParticleTypes.f_123779_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.35,
                        target.m_20189_(), 1, 0.18, 0.18, 0.18, 0.01);
                if (server.f_46441_.m_188499_()) {
                    server.m_8767_(ParticleTypes.f_123753_, target.m_20185_(), target.m_20186_() + 0.15,
                            target.m_20189_(), 1, 0.14, 0.06, 0.14, 0.01);
                }
            }
        } else {
            // Once expired, the modifier is removed and the tag dropped, so later ticks do no
            // sticky work.
            if (movement != null && movement.m_22111_(STICKY_SPEED) != null) {
                movement.m_22120_(STICKY_SPEED);
            }
            if (stickyUntil > 0L) {
                data.m_128473_(STICKY_UNTIL);
            }
        }

        long until = data.m_128454_(BLEED_UNTIL);

        // When Config reports "splinterlash" disabled, stored bleed state is left untouched and
        // simply ignored.
        if (until <= 0L || !Config.isEnabled("splinterlash")) {
            return;
        }

        // Expired bleed, or bleed without an owner UUID, is cleared in one step.
        if (now > until || !data.m_128403_(BLEED_OWNER)) {
            clearBleed(target);
            return;
        }

        double oldX = data.m_128459_(BLEED_X);
        double oldY = data.m_128459_(BLEED_Y);
        double oldZ = data.m_128459_(BLEED_Z);
        Vec3 previous = new Vec3(oldX, oldY, oldZ);
        double moved = target.m_20182_().m_82557_(previous);
        // The position is saved every tick, so the movement check compares consecutive ticks
        // rather than movement since the hit.
        data.m_128347_(BLEED_X, target.m_20185_());
        data.m_128347_(BLEED_Y, target.m_20186_());
        data.m_128347_(BLEED_Z, target.m_20189_());

        // Damage comes only on ticks divisible by 8, and only when the target moved at least the
        // 0.015 threshold. A target that stands still takes no bleed damage.
        if (moved < 0.015 || target.f_19797_ % 8 != 0) {
            return;
        }

        // The owner is found by UUID among online players. If they are gone, a damage source not
        // tied to a player is used instead.
        ServerPlayer owner = server.m_7654_().m_6846_().m_11259_(data.m_128342_(BLEED_OWNER));
        // The rank from EnchantmentEnablement is floored at 1. Damage per pulse is 0.2 + 0.14 per
        // rank, so rank 3 deals 0.62.
        int splinter = Math.max(1, EnchantmentEnablement.rank(data, BLEED_LEVEL, "splinterlash"));
        float damage = 0.2F + splinter * 0.14F;
        // The finally block resets the guard even if the damage call throws, so later real hits
        // are not silently ignored.
        applyingSplinterlash = true;
        try {
            target.m_6469_(owner == null ? server.m_269111_().m_269425_() : server.m_269111_().m_269075_(owner), damage);
        } finally {
            applyingSplinterlash = false;
        }
        server.m_8767_(ParticleTypes.f_123798_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55,
                target.m_20189_(), 2 + splinter, 0.16, 0.22, 0.16, 0.02);
    }

    /**
     * Shared entry point for Sticky, public so other handlers can use it. Ranks below 1 are
     * treated as 1.
     */
    public static void applyStickyHoney(LivingEntity target, int rank) {
        if (target.m_9236_().f_46443_ || !(target.m_9236_() instanceof ServerLevel server)) {
            return;
        }
        int safeRank = Math.max(1, rank);
        // Duration is 38 + 16 per rank ticks; rank 2 gives 70.
        long duration = 38L + safeRank * 16L;
        long until = server.m_46467_() + duration;
        CompoundTag data = target.getPersistentData();
        // Taking the maximum means a weaker or repeated application never shortens an existing
        // slow.
        data.m_128356_(STICKY_UNTIL, Math.max(data.m_128454_(STICKY_UNTIL), until));
        AttributeInstance movement = target.m_21051_(Attributes.f_22279_);
        // The modifier is added here immediately, rather than waiting for the next livingTick.
        if (movement != null && movement.m_22111_(STICKY_SPEED) == null) {
            movement.m_22118_(new AttributeModifier(STICKY_SPEED,
                    "Enchantaporeum sticky honey drag", -0.6, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        Vec3 motion = target.m_20184_();
        // Horizontal motion is cut to 72% and upward motion capped at 0.1, giving an immediate
        // drag on top of the attribute slow.
        target.m_20334_(motion.f_82479_ * 0.72, Math.min(motion.f_82480_, 0.1), motion.f_82481_ * 0.72);
        target.f_19864_ = true;
        server.m_8767_(ParticleTypes.f_123781_, target.m_20185_(), target.m_20186_() + 0.15, target.m_20189_(),
                5 + safeRank, 0.25, 0.08, 0.25, 0.02);
        server.m_8767_(ParticleTypes.f_123753_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.45,
                target.m_20189_(), 3 + safeRank, 0.18, 0.22, 0.18, 0.02);
        server.m_5594_(null, target.m_20183_(),
                server.f_46441_.m_188499_() ? SoundEvents.f_11968_ : SoundEvents.f_12391_,
                SoundSource.PLAYERS, 0.72F, 0.82F + server.f_46441_.m_188501_() * 0.22F);
    }

    /**
     * On a server level, a non-player death credited by StickOfLiesMessages to a liar player gets
     * that helper's replacement message broadcast to all players.
     */
    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim instanceof Player || victim.m_9236_().f_46443_ || !(victim.m_9236_() instanceof ServerLevel server)) {
            return;
        }
        Player liar = StickOfLiesMessages.liarKiller(victim, event.getSource());
        if (liar != null) {
            server.m_7654_().m_6846_().m_240416_(
                    StickOfLiesMessages.fakeDeathMessage(victim, liar), false);
        }
    }

    /**
     * Resets per-player effects on logout: the held flag, both Big Stick bars, the walking
     * modifier (rank 0 removes it) and the placed light block. Charge and cooldown tags are kept.
     */
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        Player player = event.getEntity();
        player.getPersistentData().m_128379_(BIG_STICK_HELD, false);
        CooldownDisplayManager.cancel(player, "big_stick_charge");
        CooldownDisplayManager.cancel(player, "big_stick_cooldown");
        updateWalkingSpeed(player, 0);
        removeGlowLight(player);
    }

    /**
     * A light block left in the previous dimension cannot be found from the player's new level, so
     * it is looked up in the level named by event.getFrom.
     */
    @SubscribeEvent
    public static void changedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        if (!data.m_128441_(GLOW_POS)) {
            return;
        }
        ServerLevel oldLevel = player.f_8924_.m_129880_(event.getFrom());
        if (oldLevel != null) {
            BlockPos old = BlockPos.m_122022_(data.m_128454_(GLOW_POS));
            // The block is removed only if it is still a light block, so anything placed there
            // since is left alone.
            if (oldLevel.m_8055_(old).m_60713_(Blocks.f_152480_)) {
                oldLevel.m_7471_(old, false);
            }
        }
        // The tag is cleared even when the old level was unavailable, so updateGlowLight places a
        // fresh light in the new dimension.
        data.m_128473_(GLOW_POS);
    }

    /**
     * Returns false and changes nothing during cooldown. Example: a charge started at tick 100 and
     * swung at tick 160 is charged, so the start is cleared, cooldown runs to tick 200, and true
     * is returned. A swing at tick 130 restarts the charge at 130.
     */
    private static boolean consumeOrResetBigStick(Player player, int rank, long now) {
        CompoundTag data = player.getPersistentData();
        long cooldownUntil = data.m_128454_(BIG_STICK_COOLDOWN_UNTIL);
        if (now < cooldownUntil) {
            return false;
        }
        long chargeStart = data.m_128454_(LAST_STICK_HIT);
        boolean charged = chargeStart > 0L && now >= chargeStart + BIG_STICK_CHARGE_TICKS;
        if (charged) {
            data.m_128473_(LAST_STICK_HIT);
            long ready = now + BIG_STICK_COOLDOWN_TICKS;
            data.m_128356_(BIG_STICK_COOLDOWN_UNTIL, ready);
            CooldownDisplayManager.cancel(player, "big_stick_charge");
            CooldownDisplayManager.start(player, "big_stick_cooldown", "Big Stick " + rank, now, ready);
            return true;
        }
        startBigStickCharge(player, rank, now);
        return false;
    }

    /**
     * Starting a charge also clears any cooldown, and swaps the cooldown bar for a 60-tick charge
     * bar.
     */
    private static void startBigStickCharge(Player player, int rank, long now) {
        CompoundTag data = player.getPersistentData();
        data.m_128473_(BIG_STICK_COOLDOWN_UNTIL);
        data.m_128356_(LAST_STICK_HIT, now);
        CooldownDisplayManager.cancel(player, "big_stick_cooldown");
        CooldownDisplayManager.start(player, "big_stick_charge", "Big Stick " + rank,
                now, now + BIG_STICK_CHARGE_TICKS);
    }

    /**
     * Computes the fetch throw's render scale from the current Big Stick charge without changing
     * it. The charge counts as 0 during cooldown or when none is stored.
     */
    private static float currentBigStickThrowScale(Player player, ItemStack stick, long now) {
        int rank = level(stick, ModEnchantments.BIG_STICK.get());
        if (rank <= 0) {
            return 1.0F;
        }
        // Rank is clamped to 1 to 5, so higher ranks scale like rank 5.
        rank = Mth.m_14045_(rank, 1, 5);
        CompoundTag data = player.getPersistentData();
        long cooldownUntil = data.m_128454_(BIG_STICK_COOLDOWN_UNTIL);
        float charge = 0.0F;
        if (now >= cooldownUntil) {
            long chargeStart = data.m_128454_(LAST_STICK_HIT);
            if (chargeStart > 0L) {
                charge = Mth.m_14036_((float)(now - chargeStart) / BIG_STICK_CHARGE_TICKS, 0.0F, 1.0F);
            }
        }
        // Smoothstep easing of the charge fraction.
        float eased = charge * charge * (3.0F - 2.0F * charge);
        // Example: rank 2 gives base 1.05 and growth 1.55. Half charge eases to 0.5 for scale
        // 1.825, and full charge gives 2.6.
        float base = 1.0F + rank * 0.025F;
        float growth = 1.15F + rank * 0.2F;
        return base + eased * growth;
    }

    /**
     * Public entry for other code to apply the rank-16 STICK impact, for example from a thrown
     * stick. It repeats the launch and effects of physicalStickHit's rank-16 path but deals no
     * damage itself.
     */
    public static void applyFinalFetchImpact(ServerLevel server, Player attacker, LivingEntity target, Vec3 impactDirection) {
        // The direction comes from impactDirection with y dropped, falling back to the
        // attacker-to-target offset and then +Z, so normalising never sees a zero vector.
        Vec3 horizontalDirection = new Vec3(impactDirection.f_82479_, 0.0, impactDirection.f_82481_);
        if (horizontalDirection.m_82556_() < 0.001) {
            horizontalDirection = target.m_20182_().m_82546_(attacker.m_20182_()).m_82542_(1.0, 0.0, 1.0);
        }
        if (horizontalDirection.m_82556_() < 0.001) {
            horizontalDirection = new Vec3(0.0, 0.0, 1.0);
        }
        horizontalDirection = horizontalDirection.m_82541_();
        target.m_20256_(target.m_20184_().m_82549_(horizontalDirection.m_82490_(4.25)).m_82520_(0.0, 1.45, 0.0));
        target.f_19864_ = true;
        server.m_8767_(ParticleTypes.f_123767_, target.m_20185_(), target.m_20186_() + 0.7, target.m_20189_(),
                54, 0.725, 0.55, 0.725, 0.14);
        server.m_8767_(ParticleTypes.f_123810_, target.m_20185_(), target.m_20186_() + 0.7, target.m_20189_(),
                30, 0.36, 0.44, 0.36, 0.07);
        spontaneousStickBurst(server, target, 16);
        attacker.getPersistentData().m_128356_(FINAL_STICK_AMBIENT_AT, server.m_46467_() + 100L);
        AxeAdvancedCombatEvents.finalStickSeismicImpact(server, target);
        playTheStickSounds(server, target.m_20183_());
    }

    /**
     * Shared cooldown gate that returns true at most once per cooldown window. It returns false
     * when the level's f_46443_ flag is set or when the stored ready tick is still ahead.
     */
    private static boolean activate(Player player, String key, String rawName, int rank, long cooldown) {
        if (player.m_9236_().f_46443_) {
            return false;
        }
        long now = player.m_9236_().m_46467_();
        String tag = READY_PREFIX + key;
        if (now < player.getPersistentData().m_128454_(tag)) {
            return false;
        }
        // The cooldown is floored at 1 tick, so a formula reaching zero (Splinterlash rank 13
        // gives 65 - 65) still blocks the same tick. Example: Vault rank 3 at tick 500 stores
        // ready tick 540.
        long ready = now + Math.max(1L, cooldown);
        player.getPersistentData().m_128356_(tag, ready);
        // The bar label shows the rank only when it is positive, for example "Vault 3".
        CooldownDisplayManager.start(player, "stick_" + key, rank > 0 ? rawName + " " + rank : rawName, now, ready);
        return true;
    }

    /**
     * Picks one random particle burst. Below rank 14 the choice is among cases 0 to 6, so the last
     * two cases only appear at 14 and above.
     */
    private static void spontaneousStickBurst(ServerLevel server, LivingEntity target, int rank) {
        int power = Math.max(0, rank - 8);
        int choice = server.f_46441_.m_188503_(rank >= 14 ? 9 : 7);
        // Example: rank 16 gives power 8, count 13 and spread 0.28 + 0.2 = 0.48.
        int count = 5 + power;
        double spread = 0.28 + power * 0.025;
        switch (choice) {
            case 0 -> server.m_8767_(ParticleTypes.f_123771_, target.m_20185_(), target.m_20186_() + 0.75,
                    target.m_20189_(), count, spread, 0.38, spread, 0.04);
            case 1 -> server.m_8767_(ParticleTypes.f_123760_, target.m_20185_(), target.m_20186_() + 0.65,
                    target.m_20189_(), count + 3, spread, 0.42, spread, 0.22);
            case 2 -> server.m_8767_(ParticleTypes.f_175830_, target.m_20185_(), target.m_20186_() + 0.7,
                    target.m_20189_(), Math.max(3, count / 2), spread, 0.36, spread, 0.08);
            case 3 -> server.m_8767_(ParticleTypes.f_123745_, target.m_20185_(), target.m_20186_() + 0.55,
                    target.m_20189_(), count, spread, 0.3, spread, 0.025);
            case 4 -> server.m_8767_(ParticleTypes.f_123799_, target.m_20185_(), target.m_20186_() + 0.65,
                    target.m_20189_(), count, spread, 0.32, spread, 0.03);
            case 5 -> server.m_8767_(ParticleTypes.f_123815_, target.m_20185_(), target.m_20186_() + 0.8,
                    target.m_20189_(), count + 2, spread, 0.42, spread, 0.09);
            case 6 -> server.m_8767_(ParticleTypes.f_123809_, target.m_20185_(), target.m_20186_() + 0.7,
                    target.m_20189_(), count + 4, spread, 0.45, spread, 0.18);
            case 7 -> server.m_8767_(ParticleTypes.f_235902_, target.m_20185_(), target.m_20186_() + 0.7,
                    target.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
            default -> {
                server.m_8767_(ParticleTypes.f_123813_, target.m_20185_(), target.m_20186_() + 0.55,
                        target.m_20189_(), 1, 0.08, 0.08, 0.08, 0.0);
                server.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + 0.6, target.m_20189_(),
                        count + 6, spread, 0.38, spread, 0.16);
            }
        }
    }

    /**
     * Plays one of five sounds at random, with volume 0.28 to 0.44 and pitch 0.72 to 1.04, plus a
     * 12-particle burst above the player.
     */
    private static void playFinalStickAmbient(ServerLevel server, Player player) {
        SoundEvent[] dramatic = {
                SoundEvents.f_215762_, SoundEvents.f_11862_, SoundEvents.f_11894_,
                SoundEvents.f_11860_, SoundEvents.f_215702_.get(0).m_203334_()
        };
        SoundEvent sound = dramatic[server.f_46441_.m_188503_(dramatic.length)];
        server.m_5594_(null, player.m_20183_(), sound, SoundSource.PLAYERS,
                0.28F + server.f_46441_.m_188501_() * 0.16F, 0.72F + server.f_46441_.m_188501_() * 0.32F);
        server.m_8767_(ParticleTypes.f_123789_, player.m_20185_(), player.m_20186_() + 0.85,
                player.m_20189_(), 12, 0.55, 0.8, 0.55, 0.045);
    }

    /**
     * Plays one random sound from the 22 in the array at the given position, with volume 0.82 to
     * 1.24 and pitch 0.55 to 1.6.
     */
    private static void playTheStickSounds(ServerLevel server, BlockPos pos) {
        SoundEvent[] nonsense = {
                SoundEvents.f_11869_, SoundEvents.f_144171_, SoundEvents.f_11752_,
                SoundEvents.f_12178_, SoundEvents.f_11894_, SoundEvents.f_12098_,
                SoundEvents.f_12507_, SoundEvents.f_12509_, SoundEvents.f_12321_,
                SoundEvents.f_11934_, SoundEvents.f_11700_, SoundEvents.f_12513_,
                SoundEvents.f_215762_, SoundEvents.f_11924_, SoundEvents.f_11792_,
                SoundEvents.f_11913_, SoundEvents.f_11668_, SoundEvents.f_263132_.m_203334_(),
                SoundEvents.f_12171_.m_203334_(), SoundEvents.f_12168_.m_203334_(),
                SoundEvents.f_12169_.m_203334_(), SoundEvents.f_12216_.m_203334_()
        };
        SoundEvent sound = nonsense[server.f_46441_.m_188503_(nonsense.length)];
        server.m_5594_(null, pos, sound, SoundSource.PLAYERS, 0.82F + server.f_46441_.m_188501_() * 0.42F,
                0.55F + server.f_46441_.m_188501_() * 1.05F);
    }

    private static void playDrum(Player player, BlockPos pos) {
        // floorMod keeps any stored value, even a negative one, within 0 to 15. Storing beat + 1
        // means a stored 16 wraps back to beat 0 on the next read.
        int beat = Math.floorMod(player.getPersistentData().m_128451_(DRUM_BEAT), 16);
        player.getPersistentData().m_128405_(DRUM_BEAT, beat + 1);
        SoundEvent sound = switch (beat) {
            case 0 -> SoundEvents.f_12208_.m_203334_();
            case 1 -> SoundEvents.f_12215_.m_203334_();
            case 2 -> SoundEvents.f_12217_.m_203334_();
            case 3 -> SoundEvents.f_12209_.m_203334_();
            case 4 -> SoundEvents.f_12210_.m_203334_();
            case 5 -> SoundEvents.f_12211_.m_203334_();
            case 6 -> SoundEvents.f_12212_.m_203334_();
            case 7 -> SoundEvents.f_12213_.m_203334_();
            case 8 -> SoundEvents.f_12218_.m_203334_();
            case 9 -> SoundEvents.f_12167_.m_203334_();
            case 10 -> SoundEvents.f_12168_.m_203334_();
            case 11 -> SoundEvents.f_12169_.m_203334_();
            case 12 -> SoundEvents.f_12170_.m_203334_();
            case 13 -> SoundEvents.f_12171_.m_203334_();
            case 14 -> SoundEvents.f_12216_.m_203334_();
            default -> SoundEvents.f_12214_.m_203334_();
        };
        // Pitch climbs 0.085 per step over eight beats, from 0.72 up to 1.315 at beat 7, then the
        // ramp repeats for beats 8 to 15.
        float pitch = 0.72F + (beat % 8) * 0.085F;
        player.m_9236_().m_5594_(null, pos, sound, SoundSource.PLAYERS, 0.82F, pitch);
    }

    /**
     * Affects PathfinderMob instances within 5.5 + 1.75 per rank horizontally and 3 vertically of
     * the player's box; rank 2 reaches 9.0. Enemies, mobs whose m_5448_ is set and tamables whose
     * m_21825_ is true are skipped.
     */
    private static void shepherd(Player player, int enchantmentLevel) {
        double radius = 5.5 + enchantmentLevel * 1.75;
        AABB area = player.m_20191_().m_82377_(radius, 3.0, radius);
        for (PathfinderMob mob : player.m_9236_().m_6443_(PathfinderMob.class, area,
                LivingEntity::m_6084_)) {
            if (mob instanceof Enemy || mob.m_5448_() != null) {
                continue;
            }
            if (mob instanceof TamableAnimal tame && tame.m_21825_()) {
                continue;
            }
            // Mobs whose m_20280_ value to the player is below 3.0 get m_26573_. The rest get
            // m_5624_ with the player and a speed of 0.92 + 0.06 per rank.
            if (mob.m_20280_(player) < 3.0) {
                mob.m_21573_().m_26573_();
            } else {
                mob.m_21573_().m_5624_(player, 0.92 + enchantmentLevel * 0.06);
            }
        }
    }

    /**
     * Idempotent, since it is called every tick. The modifier is replaced only when its amount
     * differs from 0.08 per rank by at least 0.0001. Rank 3 gives a +24% MULTIPLY_TOTAL bonus, and
     * rank 0 or below just removes it.
     */
    private static void updateWalkingSpeed(Player player, int enchantmentLevel) {
        AttributeInstance attribute = player.m_21051_(Attributes.f_22279_);
        if (attribute == null) {
            return;
        }
        AttributeModifier old = attribute.m_22111_(WALKING_SPEED);
        double wanted = enchantmentLevel <= 0 ? 0.0 : 0.08 * enchantmentLevel;
        if (old != null && Math.abs(old.m_22218_() - wanted) < 0.0001) {
            return;
        }
        if (old != null) {
            attribute.m_22120_(WALKING_SPEED);
        }
        if (wanted > 0.0) {
            attribute.m_22118_(new AttributeModifier(WALKING_SPEED,
                    "Enchantaporeum walking stick", wanted, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    /**
     * Keeps one light block of level 12 near the player. It tries the m_7494_ position first, then
     * the player's own block position, and uses a spot only if it is air or already a light block.
     */
    private static void updateGlowLight(Player player, boolean active) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (!active) {
            removeGlowLight(player);
            return;
        }
        BlockPos desired = player.m_20183_().m_7494_();
        if (!level.m_8055_(desired).m_60795_() && !level.m_8055_(desired).m_60713_(Blocks.f_152480_)) {
            desired = player.m_20183_();
        }
        // When neither spot is usable, any previous light is removed rather than left behind.
        if (!level.m_8055_(desired).m_60795_() && !level.m_8055_(desired).m_60713_(Blocks.f_152480_)) {
            removeGlowLight(player);
            return;
        }
        CompoundTag data = player.getPersistentData();
        if (data.m_128441_(GLOW_POS)) {
            BlockPos old = BlockPos.m_122022_(data.m_128454_(GLOW_POS));
            // A light at an older position is removed before placing the new one. If the light is
            // already at the desired spot nothing is placed, and a missing light is put back.
            if (!old.equals(desired) && level.m_8055_(old).m_60713_(Blocks.f_152480_)) {
                level.m_7471_(old, false);
            }
            if (old.equals(desired) && level.m_8055_(old).m_60713_(Blocks.f_152480_)) {
                return;
            }
        }
        level.m_46597_(desired, Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 12));
        data.m_128356_(GLOW_POS, desired.m_121878_());
    }

    /**
     * Removes the block only if it is still a light block, so a block placed there since is kept.
     * The tag is cleared either way.
     */
    private static void removeGlowLight(Player player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        if (!data.m_128441_(GLOW_POS)) {
            return;
        }
        BlockPos pos = BlockPos.m_122022_(data.m_128454_(GLOW_POS));
        if (level.m_8055_(pos).m_60713_(Blocks.f_152480_)) {
            level.m_7471_(pos, false);
        }
        data.m_128473_(GLOW_POS);
    }

    /**
     * Removes all six bleed tags together, so livingTick's until <= 0 check stops the bleed on the
     * next tick.
     */
    private static void clearBleed(LivingEntity target) {
        CompoundTag data = target.getPersistentData();
        data.m_128473_(BLEED_UNTIL);
        data.m_128473_(BLEED_LEVEL);
        data.m_128473_(BLEED_OWNER);
        data.m_128473_(BLEED_X);
        data.m_128473_(BLEED_Y);
        data.m_128473_(BLEED_Z);
    }

    /**
     * Every rank lookup in this class goes through EnchantmentLevels, and callers treat any value
     * above zero as having the enchantment.
     */
    private static int level(ItemStack stack, Enchantment enchantment) {
        return EnchantmentLevels.getItemEnchantmentLevel(enchantment, stack);
    }
}
