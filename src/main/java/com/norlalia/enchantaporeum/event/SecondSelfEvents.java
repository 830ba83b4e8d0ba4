/*
 * Runs the Second Self sword ability. activate stores a SelfState per player in the shared ACTIVE
 * map and a ready-at value in the player's persistent data. On each END-phase player tick, tick
 * picks up to two nearby targets, sends the clone count and target entity ids through ModNetwork,
 * and on schedule deals damage through SwordArcaneEvents.specialHurt. While a state is live, a
 * melee hit moves the first clone onto the struck entity. When tick drops the state, on expiry or
 * when the held item no longer qualifies, it sends the client an all-zero update; logout only
 * removes the entry.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.network.ModNetwork;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SecondSelfEvents {
    /**
     * Persistent-data key for the value that now must reach before activate starts again. It lives
     * on the player, so it outlasts the ACTIVE entry and logout.
     */
    private static final String READY_AT = "enchantaporeum:second_self_ready_at";
    /**
     * Amount by which the player's box is inflated for the candidate search in tick.
     */
    private static final double CHASE_RADIUS = 8.0D;
    /**
     * Live state per player UUID, held in a plain HashMap shared by every handler. SelfState is
     * immutable, so each change replaces the entry with put.
     */
    private static final Map<UUID, SelfState> ACTIVE = new HashMap<>();

    private SecondSelfEvents() {
    }

    /**
     * Moves the first clone onto the entity the player just struck, but only while a state is live
     * and the main-hand sword still carries Second Self. Both ids sent are the struck entity's,
     * and the secondary UUID is cleared, so the next tick re-sends if a second clone picks another
     * mob. nextAttack is left alone, so the strike rhythm does not reset.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void attack(AttackEntityEvent event) {
        if (!Config.isEnabled("second_self")) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(event.getTarget() instanceof LivingEntity target)
                || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        SelfState state = ACTIVE.get(player.m_20148_());
        // until is inclusive: on the tick equal to until the redirect still happens, matching the
        // now > until expiry test in tick.
        if (state == null || level.m_46467_() > state.until || player.m_7307_(target)) {
            return;
        }
        ItemStack weapon = player.m_21205_();
        if (!WeaponCompatibility.isSwordWeapon(weapon)
                || weapon.getEnchantmentLevel(ModEnchantments.SECOND_SELF.get()) <= 0) {
            return;
        }
        long now = level.m_46467_();
        // The remaining duration is clamped to at least 1, because an all-zero update is what tick
        // sends when the state ends.
        ModNetwork.sendSecondSelf(player, state.rank, state.clones,
                (int) Math.max(1L, state.until - now), target.m_19879_(), target.m_19879_());
        ACTIVE.put(player.m_20148_(), state.withTargets(target.m_20148_(), null));
    }

    /** Starts the mirror clones when a sneaking player holds a Second Self sword and the cooldown has passed. */
    public static void activate(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level) || !player.m_6144_()) {
            return;
        }
        ItemStack weapon = player.m_21205_();
        // Levels above 3 act as rank 3. Rank 0 means the sword lacks Second Self.
        int rank = Mth.m_14045_(weapon.getEnchantmentLevel(ModEnchantments.SECOND_SELF.get()), 0, 3);
        if (rank <= 0 || !WeaponCompatibility.isSwordWeapon(weapon)) {
            return;
        }
        long now = level.m_46467_();
        SelfState existing = ACTIVE.get(player.m_20148_());
        // A state whose until has not passed blocks a second activation, independently of the
        // stored ready-at value.
        if (existing != null && now <= existing.until) {
            return;
        }
        if (now < player.getPersistentData().m_128454_(READY_AT)) {
            return;
        }
        boolean mirage = weapon.getEnchantmentLevel(ModEnchantments.MIRAGE.get()) > 0;
        int clones = mirage ? 2 : 1;
        // Example: rank 1 gives 100 ticks of clones and a 400 cooldown; rank 3 gives 140 and 320.
        // The cooldown counts from activation, not from expiry.
        int ticks = 80 + rank * 20;
        long cooldown = 440L - rank * 40L;
        player.getPersistentData().m_128356_(READY_AT, now + cooldown);
        // The first strike is deferred to now + 8. Targets start null for tick to fill in, and
        // swing starts at 0.
        ACTIVE.put(player.m_20148_(), new SelfState(null, null, rank, clones, now, now + ticks, now + 8L, 0));
        ModNetwork.sendSecondSelf(player, rank, clones, ticks);
        // The HUD label joins the fixed name with the rank, e.g. "Mirrorborn 2".
        CooldownDisplayManager.start(player, "second_self", "Mirrorborn " + rank, now, now + cooldown);
        level.m_8767_(ParticleTypes.f_123759_, player.m_20185_(), player.m_20186_() + 0.9D, player.m_20189_(), 12 + clones * 5, 0.45D, 0.55D, 0.45D, 0.035D);
        level.m_8767_(ParticleTypes.f_123789_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 8 + rank * 3, 0.35D, 0.55D, 0.35D, 0.025D);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12052_, SoundSource.PLAYERS, 0.55F, 1.08F + rank * 0.08F);
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (!Config.isEnabled("second_self")) {
            return;
        }
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)
                || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        SelfState state = ACTIVE.get(player.m_20148_());
        if (state == null) {
            return;
        }
        long now = level.m_46467_();
        ItemStack weapon = player.m_21205_();
        // Expiry and held-item checks run before any targeting. Dropping the entry is paired with
        // an all-zero update to the client.
        if (now > state.until || weapon.getEnchantmentLevel(ModEnchantments.SECOND_SELF.get()) <= 0
                || !WeaponCompatibility.isSwordWeapon(weapon)) {
            ACTIVE.remove(player.m_20148_());
            ModNetwork.sendSecondSelf(player, 0, 0, 0);
            return;
        }

        List<LivingEntity> candidates = targets(level, player, CHASE_RADIUS);
        // The held target is kept only if it resolves in this level to a living entity that is
        // alive, is not m_7307_ with the player, and has m_20280_ to the player of at most 64.
        LivingEntity current = state.target == null ? null : (level.m_8791_(state.target) instanceof LivingEntity living
                && living.m_6084_() && !player.m_7307_(living) && player.m_20280_(living) <= 64.0D ? living : null);
        if (current != null) {
            // Remove-then-insert puts the held target first without listing it twice. It is
            // inserted even if the box search missed it, so clone 0 stays on it when another
            // candidate is nearer.
            candidates.remove(current);
            candidates.add(0, current);
        }
        if (candidates.isEmpty()) {
            // The -1 ids are sent only once, when something was held. nextAttack moves to at least
            // now + 8, so a newly found target is not struck on the tick it appears.
            if (state.target != null || state.secondary != null) {
                ModNetwork.sendSecondSelf(player, state.rank, state.clones, (int) Math.max(1L, state.until - now), -1, -1);
            }
            ACTIVE.put(player.m_20148_(), state.withTargets(null, null).next(Math.max(state.nextAttack, now + 8L)));
            return;
        }

        LivingEntity first = candidates.get(0);
        // With one clone, or only one candidate, second equals first. secondUuid is null for a
        // single clone. Example: two clones with candidates [A, B, C] hit A and B; two clones with
        // [A] both hit A.
        LivingEntity second = state.clones > 1 && candidates.size() > 1 ? candidates.get(1) : first;
        UUID secondUuid = state.clones > 1 ? second.m_20148_() : null;
        // A packet is sent only when the primary or secondary differs from what is stored, so
        // steady targets send nothing each tick.
        if (!first.m_20148_().equals(state.target) || !Objects.equals(secondUuid, state.secondary)) {
            ModNetwork.sendSecondSelf(player, state.rank, state.clones, (int) Math.max(1L, state.until - now),
                    first.m_19879_(), second.m_19879_());
        }
        state = state.withTargets(first.m_20148_(), secondUuid);
        ACTIVE.put(player.m_20148_(), state);
        if (now < state.nextAttack) {
            return;
        }

        boolean mirage = state.clones > 1;
        for (int clone = 0; clone < state.clones; clone++) {
            LivingEntity target = clone == 0 ? first : second;
            // Example at rank 2: a single clone uses 0.16 + 0.09 = 0.25 of the attribute read by
            // m_21133_. With Mirage each of two clones uses 0.14 + 0.07 = 0.21, so 0.42 in total.
            // Each hit is at least 1.
            float multiplier = mirage ? 0.14F + state.rank * 0.035F : 0.16F + state.rank * 0.045F;
            float amount = (float) player.m_21133_(Attributes.f_22281_) * multiplier;
            SwordArcaneEvents.specialHurt(target, player, Math.max(1.0F, amount));
            // Mirage clones offset their burst 0.32 to either side, so the two clones do not
            // overlap; a single clone stays centred.
            double side = state.clones == 1 ? 0.0D : (clone == 0 ? -0.32D : 0.32D);
            level.m_8767_(ParticleTypes.f_123759_, target.m_20185_() + side, target.m_20186_() + target.m_20206_() * 0.45D,
                    target.m_20189_(), 5, 0.16D, 0.2D, 0.16D, 0.025D);
            level.m_8767_(ParticleTypes.f_123766_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55D,
                    target.m_20189_(), 1, 0.06D, 0.06D, 0.06D, 0.0D);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS,
                    0.30F, 1.30F + clone * 0.12F);
        }
        // The interval is 22, 20 or 18 ticks for ranks 1 to 3. The rebuilt state keeps start and
        // until and adds one to swing.
        long interval = 24L - state.rank * 2L;
        ACTIVE.put(player.m_20148_(), new SelfState(first.m_20148_(), secondUuid, state.rank, state.clones,
                state.start, state.until, now + interval, state.swing + 1));
    }

    /**
     * Removes only the in-memory state; the ready-at cooldown in persistent data is untouched.
     */
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        ACTIVE.remove(event.getEntity().m_20148_());
    }

    /**
     * Keeps living entities in the inflated box that are alive, are not the player, and are not
     * m_7307_ with it. It also drops Player entities for which m_7500_ or m_5833_ holds. Each kept
     * entity must be an Enemy, a Player, or have m_21188_ equal to the player. The list is sorted
     * ascending by m_20280_, so index 0 is the nearest.
     */
    private static List<LivingEntity> targets(ServerLevel level, ServerPlayer player, double radius) {
        AABB area = player.m_20191_().m_82400_(radius);
        List<LivingEntity> result = level.m_6443_(LivingEntity.class, area, target ->
                target.m_6084_()
                        && target != player
                        && !player.m_7307_(target)
                        && !(target instanceof Player other && (other.m_7500_() || other.m_5833_()))
                        && (target instanceof Enemy || target instanceof Player || target.m_21188_() == player));
        result.sort(Comparator.comparingDouble(player::m_20280_));
        return result;
    }

    /**
     * Fields: the UUIDs the clones hold, rank 1 to 3, clone count 1 or 2, the start and inclusive
     * until ticks, the earliest tick for the next strike, and the count of strike rounds.
     * withTargets and next copy every other field.
     */
    private record SelfState(UUID target, UUID secondary, int rank, int clones, long start,
                             long until, long nextAttack, int swing) {
        SelfState withTargets(UUID newTarget, UUID newSecondary) {
            return new SelfState(newTarget, newSecondary, rank, clones, start, until, nextAttack, swing);
        }

        SelfState next(long newNextAttack) {
            return new SelfState(target, secondary, rank, clones, start, until, newNextAttack, swing);
        }
    }
}
