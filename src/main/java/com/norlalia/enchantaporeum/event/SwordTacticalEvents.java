/*
 * Adds three sword enchantment effects to fully charged melee hits and makes dropped Oathkeeper
 * swords return to their owner. Groundskeeper pulls airborne targets down, Spellthief steals a
 * beneficial effect, and Blood Price trades health for bonus damage. Each swing's charge is
 * recorded when the attack starts and read later in the damage handler. Cooldowns and grounding
 * times are absolute game times stored in entity persistent data. Bound swords live in an
 * in-memory map that a server tick walks to hand them back; load, unload and stop events keep that
 * map in step.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SwordTacticalEvents {
    /**
     * Keys in entities' persistent data. The READY_AT, UNTIL and RETURN_AT values are absolute
     * game times, and a missing key reads as 0, so a cooldown that was never set never blocks.
     */
    private static final String GROUNDED_UNTIL = "enchantaporeum:groundskeeper_until";
    private static final String GROUNDED_READY_AT = "enchantaporeum:groundskeeper_ready_at";
    private static final String SPELLTHIEF_READY_AT = "enchantaporeum:spellthief_ready_at";
    private static final String BLOOD_PRICE_READY_AT = "enchantaporeum:blood_price_ready_at";
    private static final String OATH_OWNER = "enchantaporeum:oathkeeper_owner";
    private static final String OATH_RETURN_AT = "enchantaporeum:oathkeeper_return_at";
    /**
     * Oath-bound item entities keyed by their own UUID and held only in memory. restoreLoadedOath
     * refills it when items load, and returnOathbound walks it every tick.
     */
    private static final Map<UUID, ItemEntity> OATHBOUND = new HashMap<>();
    /** Attack charge of each player's last melee swing, read before vanilla resets it. */
    private static final Map<UUID, Float> ATTACK_CHARGE = new HashMap<>();

    /**
     * Earth-brown and blood-red dust: the vector gives the colour as RGB fractions and the float
     * gives the particle size.
     */
    private static final DustParticleOptions GROUND_DUST =
            new DustParticleOptions(new Vector3f(0.48F, 0.36F, 0.18F), 0.85F);
    private static final DustParticleOptions BLOOD_DUST =
            new DustParticleOptions(new Vector3f(0.62F, 0.015F, 0.025F), 0.9F);

    private SwordTacticalEvents() {}

    @SubscribeEvent
    public static void recordAttackCharge(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The 0.5F is the partial tick passed to the strength query; onSwordDamage later
            // requires at least 0.9 of the stored value.
            ATTACK_CHARGE.put(player.m_20148_(), player.m_36403_(0.5F));
        }
    }

    /**
     * LOWEST priority means the amount checked is the amount after other listeners have changed
     * it; a hit reduced to zero or less triggers nothing.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onSwordDamage(LivingDamageEvent event) {
        LivingEntity target = event.getEntity();
        // Only direct melee from a server player counts. The attacker must also be the direct
        // source, which rules out projectiles, and allies and damage flagged by
        // SwordArcaneEvents.isSpecialDamage are skipped.
        if (!(target.m_9236_() instanceof ServerLevel level) || event.getAmount() <= 0.0F
                || !(event.getSource().m_7639_() instanceof ServerPlayer player)
                || event.getSource().m_7640_() != player || player.m_7307_(target)
                || SwordArcaneEvents.isSpecialDamage(target)) {
            return;
        }

        ItemStack weapon = player.m_21205_();
        // A player with no recorded swing reads charge 0 and is rejected, as is any swing below
        // 90% charge.
        if (!WeaponCompatibility.isSwordWeapon(weapon)
                || ATTACK_CHARGE.getOrDefault(player.m_20148_(), 0.0F) < 0.9F) {
            return;
        }

        // Each rank is clamped to 0..3, so levels above 3 act as rank 3. The three effects are
        // tried independently on the same hit, in this order.
        int groundskeeper = Mth.m_14045_(weapon.getEnchantmentLevel(
                ModEnchantments.GROUNDSKEEPER.get()), 0, 3);
        if (groundskeeper > 0) {
            tryGroundskeeper(level, player, target, groundskeeper);
        }
        int spellthief = Mth.m_14045_(weapon.getEnchantmentLevel(
                ModEnchantments.SPELLTHIEF.get()), 0, 3);
        if (spellthief > 0) trySpellthief(level, player, target, spellthief);
        int bloodPrice = Mth.m_14045_(weapon.getEnchantmentLevel(
                ModEnchantments.BLOOD_PRICE.get()), 0, 3);
        // Blood Price fires only while the attacker is crouching.
        if (bloodPrice > 0 && player.m_6144_()) {
            tryBloodPrice(level, player, target, bloodPrice);
        }
    }

    private static void tryGroundskeeper(ServerLevel level, ServerPlayer player,
                                         LivingEntity target, int rank) {
        // Airborne means off the ground and either gliding or not yet falling faster than 0.08 per
        // tick; a target already dropping fast is left alone.
        boolean airborne = !target.m_20096_()
                && (target.m_20184_().f_82480_ > -0.08 || target.m_21255_());
        long now = level.m_46467_();
        CompoundTag data = target.getPersistentData();
        // This cooldown is stored on the target, so all attackers share it.
        if (!airborne || now < data.m_128454_(GROUNDED_READY_AT)) return;

        // At rank 2 the target cannot be grounded again for 80 ticks, and the grounding lasts 8 +
        // 10 = 18 ticks.
        long lockout = 120L - rank * 20L;
        data.m_128356_(GROUNDED_READY_AT, now + lockout);
        data.m_128356_(GROUNDED_UNTIL, now + 8L + rank * 5L);
        // A gliding player is taken out of elytra flight first.
        if (target instanceof Player flyingPlayer) flyingPlayer.m_36321_();
        // Horizontal speed drops to 72%, and vertical speed becomes at most -0.16 minus 0.08 per
        // rank (-0.32 at rank 2); an existing faster descent is kept.
        target.m_20334_(target.m_20184_().f_82479_ * 0.72,
                Math.min(target.m_20184_().f_82480_, -0.16 - rank * 0.08),
                target.m_20184_().f_82481_ * 0.72);
        // Flags the velocity change so it is sent to the client; without this a player target
        // would not feel the push.
        target.f_19864_ = true;

        level.m_8767_(GROUND_DUST, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.45,
                target.m_20189_(), 8 + rank * 3, 0.28, 0.32, 0.28, 0.025);
        level.m_8767_(ParticleTypes.f_123783_, target.m_20185_(),
                target.m_20186_() + target.m_20206_() * 0.65, target.m_20189_(),
                4 + rank * 2, 0.22, 0.25, 0.22, 0.02);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12009_,
                SoundSource.PLAYERS, 0.45F, 0.62F + rank * 0.07F);
    }

    private static void trySpellthief(ServerLevel level, ServerPlayer player,
                                      LivingEntity target, int rank) {
        long now = level.m_46467_();
        // Unlike Groundskeeper, this cooldown is stored on the attacker.
        CompoundTag data = player.getPersistentData();
        if (now < data.m_128454_(SPELLTHIEF_READY_AT)) return;

        List<MobEffectInstance> beneficial = new ArrayList<>();
        for (MobEffectInstance effect : target.m_21220_()) {
            if (effect.m_19544_().m_19483_() == MobEffectCategory.BENEFICIAL) {
                beneficial.add(effect);
            }
        }
        // The chance is 0.16 + 0.08 per rank, so 32% at rank 2. A target with no beneficial effect
        // or a failed roll does not start the cooldown.
        if (beneficial.isEmpty() || player.m_217043_().m_188501_() >= 0.16F + rank * 0.08F) {
            return;
        }

        MobEffectInstance stolen = beneficial.get(
                player.m_217043_().m_188503_(beneficial.size()));
        // The chosen effect is removed from the target completely, however much of it the player
        // receives.
        target.m_21195_(stolen.m_19544_());
        int cap = (6 + rank * 2) * 20;
        // The copy keeps 30/40/50% of the remaining duration by rank, clamped between 40 ticks and
        // the cap. Rank 2 stealing 600 ticks gives 240, which is cut to the 200-tick cap.
        int duration = Mth.m_14045_(Math.round(stolen.m_19557_() * (0.2F + rank * 0.1F)), 40, cap);
        // Below rank 3 the amplifier drops by one level, never below 0.
        int amplifier = Math.max(0, stolen.m_19564_() - (rank >= 3 ? 0 : 1));
        // The copy keeps the ambient flag, shows particles and icon, and names the target as its
        // source.
        player.m_147207_(new MobEffectInstance(
                stolen.m_19544_(), duration, amplifier, stolen.m_19571_(), true, true), target);
        // The cooldown shrinks by 20 ticks per rank (140 at rank 2) and is also shown through
        // CooldownDisplayManager.
        long cooldown = 180L - rank * 20L;
        data.m_128356_(SPELLTHIEF_READY_AT, now + cooldown);
        CooldownDisplayManager.start(player, "spellthief", "Spellthief " + rank, now, now + cooldown);

        level.m_8767_(ParticleTypes.f_123809_, target.m_20185_(), target.m_20188_(), target.m_20189_(),
                16 + rank * 4, 0.35, 0.35, 0.35, 0.12);
        level.m_8767_(ParticleTypes.f_123771_, player.m_20185_(), player.m_20188_() - 0.18,
                player.m_20189_(), 7 + rank * 2, 0.25, 0.3, 0.25, 0.04);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11862_,
                SoundSource.PLAYERS, 0.55F, 1.25F + rank * 0.08F);
    }

    private static void tryBloodPrice(ServerLevel level, ServerPlayer player,
                                      LivingEntity target, int rank) {
        long now = level.m_46467_();
        CompoundTag data = player.getPersistentData();
        // The health cost is rank + 1, and the strike is refused unless at least 2 health would
        // remain; at rank 2 that needs 5 health.
        float price = 1.0F + rank;
        if (now < data.m_128454_(BLOOD_PRICE_READY_AT)
                || player.m_21223_() - price < 2.0F) {
            return;
        }

        // The cooldown runs from 100 ticks at rank 1 down to 80 at rank 3.
        long cooldown = 110L - rank * 10L;
        data.m_128356_(BLOOD_PRICE_READY_AT, now + cooldown);
        player.m_21153_(Math.max(2.0F, player.m_21223_() - price));
        float attackDamage = (float) player.m_21133_(Attributes.f_22281_);
        // The bonus is 23/30/37% of the attack damage attribute by rank, with a floor of 1.5; 7
        // attack damage at rank 2 gives 2.1. It is dealt as a separate hit through
        // SwordArcaneEvents.specialHurt.
        float bonus = Math.max(1.5F, attackDamage * (0.16F + rank * 0.07F));
        SwordArcaneEvents.specialHurt(target, player, bonus);
        CooldownDisplayManager.start(player, "blood_price", "Blood Price " + rank, now, now + cooldown);

        level.m_8767_(BLOOD_DUST, player.m_20185_(), player.m_20188_() - 0.45, player.m_20189_(),
                8 + rank * 3, 0.22, 0.24, 0.22, 0.035);
        level.m_8767_(ParticleTypes.f_123798_, target.m_20185_(), target.m_20188_(),
                target.m_20189_(), 4 + rank * 2, 0.24, 0.28, 0.24, 0.08);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215762_,
                SoundSource.PLAYERS, 0.48F, 0.78F + rank * 0.06F);
    }

    @SubscribeEvent
    public static void keepGrounded(LivingEvent.LivingTickEvent event) {
        LivingEntity target = event.getEntity();
        if (!(target.m_9236_() instanceof ServerLevel level)) return;
        // A missing or cleared key reads as 0, so entities that were never grounded leave here.
        long until = target.getPersistentData().m_128454_(GROUNDED_UNTIL);
        if (until <= 0L) return;
        // Grounding ends at the stored time or as soon as the target lands. Removing the key stops
        // later ticks from acting on it.
        if (level.m_46467_() > until || target.m_20096_()) {
            target.getPersistentData().m_128473_(GROUNDED_UNTIL);
            return;
        }
        if (target instanceof Player flyingPlayer) flyingPlayer.m_36321_();
        Vec3 motion = target.m_20184_();
        // Each tick keeps the downward speed at 0.12 or more and removes 6% of horizontal speed,
        // then flags the change for syncing.
        target.m_20334_(motion.f_82479_ * 0.94, Math.min(motion.f_82480_, -0.12), motion.f_82481_ * 0.94);
        target.f_19864_ = true;
    }

    @SubscribeEvent
    public static void bindDroppedSword(ItemTossEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        ItemEntity item = event.getEntity();
        ItemStack stack = item.m_32055_();
        if (!WeaponCompatibility.isSwordWeapon(stack)
                || stack.getEnchantmentLevel(ModEnchantments.OATHKEEPER.get()) <= 0) {
            return;
        }
        bindOathkeeper(item, player, 60L);
    }

    /**
     * Public entry point that repeats the enchantment check, so other callers cannot bind ordinary
     * items. The delay is raised to at least 10 ticks and added to the game time of the player's
     * level.
     */
    public static void bindOathkeeper(ItemEntity item, ServerPlayer player, long delay) {
        ItemStack stack = item.m_32055_();
        if (!WeaponCompatibility.isSwordWeapon(stack)
                || stack.getEnchantmentLevel(ModEnchantments.OATHKEEPER.get()) <= 0) {
            return;
        }
        long returnAt = player.m_9236_().m_46467_() + Math.max(10L, delay);
        CompoundTag data = item.getPersistentData();
        // Owner and return time are written to the item's persistent data so they are saved with
        // it. The owner UUID is also passed to two setters on the item entity.
        data.m_128362_(OATH_OWNER, player.m_20148_());
        data.m_128356_(OATH_RETURN_AT, returnAt);
        item.m_32052_(player.m_20148_());
        item.m_266426_(player.m_20148_());
        // The map key is the item entity's UUID, so binding the same entity again only replaces
        // its entry.
        OATHBOUND.put(item.m_20148_(), item);
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123809_, item.m_20185_(), item.m_20186_() + 0.25,
                    item.m_20189_(), 9, 0.16, 0.12, 0.16, 0.04);
            level.m_5594_(null, item.m_20183_(), SoundEvents.f_11679_,
                    SoundSource.PLAYERS, 0.45F, 1.3F);
        }
    }

    @SubscribeEvent
    public static void restoreLoadedOath(EntityJoinLevelEvent event) {
        // Server-side items that load with an owner tag are registered again, because OATHBOUND is
        // emptied on level unload and server stop.
        if (!(event.getEntity() instanceof ItemEntity item) || event.getLevel().f_46443_) return;
        if (item.getPersistentData().m_128403_(OATH_OWNER)) OATHBOUND.put(item.m_20148_(), item);
    }

    /**
     * HIGHEST priority cancels pickup by anyone except the stored owner before other listeners see
     * it; the owner still picks the item up normally.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void rejectOtherHands(EntityItemPickupEvent event) {
        ItemEntity item = event.getItem();
        CompoundTag data = item.getPersistentData();
        if (!data.m_128403_(OATH_OWNER)) return;
        if (!data.m_128342_(OATH_OWNER).equals(event.getEntity().m_20148_())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void returnOathbound(TickEvent.ServerTickEvent event) {
        // Runs once per server tick in the END phase. The explicit iterator allows entries to be
        // removed during the walk.
        if (event.phase != TickEvent.Phase.END || OATHBOUND.isEmpty()) return;
        Iterator<Map.Entry<UUID, ItemEntity>> iterator = OATHBOUND.entrySet().iterator();
        while (iterator.hasNext()) {
            ItemEntity item = iterator.next().getValue();
            // Entries are dropped if the entity is gone, no longer in a server level, or has lost
            // its owner tag.
            if (item.m_213877_() || !(item.m_9236_() instanceof ServerLevel level)) {
                iterator.remove();
                continue;
            }
            CompoundTag data = item.getPersistentData();
            if (!data.m_128403_(OATH_OWNER)) {
                iterator.remove();
                continue;
            }
            // Until the return time passes, and while the owner is offline, in another level or
            // dead, the entry stays and is retried next tick.
            if (level.m_46467_() < data.m_128454_(OATH_RETURN_AT)) continue;
            ServerPlayer owner = level.m_7654_().m_6846_()
                    .m_11259_(data.m_128342_(OATH_OWNER));
            if (owner == null || owner.m_9236_() != level || !owner.m_6084_()) continue;

            // A copy is inserted because the inventory add shrinks it by the amount stored. An
            // empty copy means everything fit, so the dropped entity is discarded.
            ItemStack transfer = item.m_32055_().m_41777_();
            owner.m_150109_().m_36054_(transfer);
            if (transfer.m_41619_()) {
                level.m_8767_(ParticleTypes.f_123809_, owner.m_20185_(), owner.m_20188_() - 0.22,
                        owner.m_20189_(), 12, 0.24, 0.28, 0.24, 0.055);
                level.m_5594_(null, owner.m_20183_(), SoundEvents.f_12019_,
                        SoundSource.PLAYERS, 0.55F, 1.45F);
                item.m_146870_();
                iterator.remove();
                continue;
            }

            // inventory is full: keep the leftover and pull it towards the owner
            item.m_32045_(transfer);
            // The leftover is pulled toward a point 0.65 above the owner's feet, but only when it
            // is more than 0.2 blocks away (squared length 0.04). Speed is 0.08 plus 0.025 per
            // block, capped at 0.34; 4 blocks away gives 0.18.
            Vec3 destination = owner.m_20182_().m_82520_(0.0, 0.65, 0.0);
            Vec3 pull = destination.m_82546_(item.m_20182_());
            if (pull.m_82556_() > 0.04) {
                item.m_20256_(pull.m_82541_().m_82490_(
                        Math.min(0.34, 0.08 + pull.m_82553_() * 0.025)));
            }
            item.m_32061_();
            // Flags the new motion so clients see the pull.
            item.f_19864_ = true;
        }
    }

    @SubscribeEvent
    public static void levelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            // Only entries in the unloading level are dropped. Their items keep the owner tag and
            // come back through restoreLoadedOath when loaded again.
            OATHBOUND.values().removeIf(item -> item.m_9236_() == level);
        }
    }

    @SubscribeEvent
    public static void serverStopped(ServerStoppedEvent event) {
        // The static maps outlive a server session, so both are cleared when it stops so no
        // entities are held into the next one.
        OATHBOUND.clear();
        ATTACK_CHARGE.clear();
    }
}
