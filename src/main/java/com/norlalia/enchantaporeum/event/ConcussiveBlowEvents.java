/*
 * Applies the Concussive Blow axe enchantment in two steps that share the SWINGS map. capture, at
 * highest priority on an attack, records the target, game time, attack charge and enchantment
 * level clamped to 1 to 3. concuss, at lowest priority on damage, applies effects only when that
 * damage matches a recent, nearly fully charged swing by the same player. A per-target cooldown in
 * the target's persistent data limits how often one target can be concussed, and logout drops the
 * player's swing.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ConcussiveBlowEvents {
    private static final Map<UUID, Swing> SWINGS = new HashMap<>();
    /**
     * Persistent-data key holding the game time before which the target cannot be concussed again.
     */
    private static final String TARGET_COOLDOWN = "enchantaporeum:concussive_blow_until";

    private ConcussiveBlowEvents() {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void capture(final AttackEntityEvent event) {
        if (!Config.isEnabled("concussive_blow")) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getTarget() instanceof LivingEntity target) || player.m_9236_().f_46443_) {
            return;
        }

        final ItemStack axe = player.m_21205_();
        final int level = axe.getEnchantmentLevel(ModEnchantments.CONCUSSIVE_BLOW.get());
        if (level <= 0 || !WeaponCompatibility.isAxeWeapon(axe)) {
            return;
        }

        // The charge is read at attack time, and levels above 3 act as 3. Each new swing replaces
        // the player's previous entry.
        SWINGS.put(player.m_20148_(), new Swing(target.m_20148_(), player.m_9236_().m_46467_(), player.m_36403_(0.5F), Mth.m_14045_(level, 1, 3)));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void concuss(final LivingDamageEvent event) {
        if (!Config.isEnabled("concussive_blow")) {
            return;
        }
        // The player must be both the causing and the direct source, so damage dealt through
        // another entity does not count, and zero or negative damage is ignored.
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level) || !(event.getSource().m_7639_() instanceof ServerPlayer player) || event.getSource().m_7640_() != player || event.getAmount() <= 0.0F) {
            return;
        }

        final Swing swing = SWINGS.get(player.m_20148_());
        final LivingEntity target = event.getEntity();
        final long now = level.m_46467_();
        // The damage must hit the recorded target within 2 game ticks of the swing, and the swing
        // must be charged to at least 0.9.
        if (swing == null || !swing.target.equals(target.m_20148_()) || now - swing.time > 2L || swing.charge < 0.9F) {
            return;
        }

        final CompoundTag data = target.getPersistentData();
        // The cooldown runs 60 ticks from this hit. A missing key reads as 0, so a fresh target
        // passes.
        if (data.m_128454_(TARGET_COOLDOWN) > now) {
            return;
        }
        data.m_128356_(TARGET_COOLDOWN, now + 60L);

        final int rank = swing.level;
        // The effect lasts 40 ticks at rank 1, 60 at rank 2 and 80 at rank 3, always at amplifier
        // 0.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 40 + (rank - 1) * 20, 0, false, true, true));
        if (rank >= 2) {
            // A second effect applies only at ranks 2 and 3: 10 ticks at rank 2, 18 at rank 3.
            final int blindness = rank == 2 ? 10 : 18;
            target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, blindness, 0, false, true, true));
        }

        // Particle counts grow with rank, from 10 and 5 at rank 1 to 16 and 9 at rank 3. The
        // sound's pitch rises from 0.80 at rank 1 to 0.96 at rank 3.
        level.m_8767_(ParticleTypes.f_123759_, target.m_20185_(), target.m_20188_(), target.m_20189_(), 7 + rank * 3, 0.25D, 0.18D, 0.25D, 0.04D);
        level.m_8767_(ParticleTypes.f_175830_, target.m_20185_(), target.m_20188_(), target.m_20189_(), 3 + rank * 2, 0.20D, 0.16D, 0.20D, 0.08D);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_11668_, SoundSource.PLAYERS, 0.34F, 0.72F + rank * 0.08F);
    }

    @SubscribeEvent
    public static void logout(final PlayerEvent.PlayerLoggedOutEvent event) {
        // Without this, a departed player's last swing would stay in the static map.
        SWINGS.remove(event.getEntity().m_20148_());
    }

    /**
     * Target UUID, game time, attack charge and clamped level captured when the player swung.
     */
    private record Swing(UUID target, long time, float charge, int level) {
    }
}
