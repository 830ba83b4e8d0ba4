/*
 * Adds two axe enchantment effects for server players. Cleave is armed by a charged attack and
 * fires on the matching damage event, splashing reduced damage onto nearby living entities. Sunder
 * applies a temporary armor reduction to the target, limited by an 80-tick cooldown. State is kept
 * in persistent NBT: arming data and the Sunder cooldown are stored on the player, and the Sunder
 * expiry on the target. A tick handler removes expired reductions, and a static flag stops splash
 * hits from re-triggering either effect.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AxeCombatEvents {
    private static final String CLEAVE_TARGET = "enchantaporeum:cleave_target";
    private static final String CLEAVE_TIME = "enchantaporeum:cleave_time";
    private static final String SUNDER_EXPIRES = "enchantaporeum:sunder_expires";
    private static final String SUNDER_READY_AT = "enchantaporeum:sunder_ready_at";
    /**
     * A fixed UUID lets each later application or cleanup find and replace the same armor
     * modifier.
     */
    private static final UUID SUNDER_MODIFIER = UUID.fromString("6e4f56ac-6e22-4fe5-a0ca-a87cc83f315c");
    // Set while splash damage is dealt so that it does not trigger the axe effects again.
    private static boolean dealingCleave;

    private AxeCombatEvents() {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void armCleave(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(event.getTarget() instanceof LivingEntity target)) return;
        ItemStack axe = player.m_21205_();
        int level = axe.getEnchantmentLevel(ModEnchantments.CLEAVE.get());
        if (level <= 0 || !WeaponCompatibility.isAxeWeapon(axe) || player.m_36403_(0.5F) < 0.9F) return;
        CompoundTag data = player.getPersistentData();
        data.m_128362_(CLEAVE_TARGET, target.m_20148_());
        data.m_128356_(CLEAVE_TIME, player.m_9236_().m_46467_());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void groundedAxeDamage(LivingDamageEvent event) {
        if (dealingCleave || !(event.getEntity().m_9236_() instanceof ServerLevel level)
                || !(event.getSource().m_7639_() instanceof ServerPlayer player)
                || event.getSource().m_7640_() != player) return;
        ItemStack axe = player.m_21205_();
        if (axe.m_41619_() || !WeaponCompatibility.isAxeWeapon(axe)) return;
        LivingEntity target = event.getEntity();
        int sunderLevel = axe.getEnchantmentLevel(ModEnchantments.SUNDER.get());
        long now = level.m_46467_();
        // A missing SUNDER_READY_AT reads as 0, so the first hit always applies. After that each
        // application blocks Sunder for 80 ticks, which is 20 ticks longer than the 60-tick
        // reduction lasts.
        if (sunderLevel > 0 && now >= player.getPersistentData().m_128454_(SUNDER_READY_AT)) {
            applySunder(level, target, sunderLevel);
            long ready = now + 80L;
            player.getPersistentData().m_128356_(SUNDER_READY_AT, ready);
            CooldownDisplayManager.start(player, "sunder", "Sunder " + sunderLevel, now, ready);
        }
        int cleaveLevel = axe.getEnchantmentLevel(ModEnchantments.CLEAVE.get());
        // consumeCleave runs on every axe hit that has a Cleave level, clearing the arming data
        // whether or not the hit matches.
        if (cleaveLevel > 0 && consumeCleave(player, target)) {
            cleave(level, player, target, event.getAmount(), cleaveLevel);
        }
    }

    @SubscribeEvent
    public static void clearExpiredSunder(LivingEvent.LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.m_9236_().f_46443_) return;
        CompoundTag data = living.getPersistentData();
        if (!data.m_128441_(SUNDER_EXPIRES) || living.m_9236_().m_46467_() < data.m_128454_(SUNDER_EXPIRES)) return;
        AttributeInstance armor = living.m_21051_(Attributes.f_22284_);
        if (armor != null) armor.m_22120_(SUNDER_MODIFIER);
        data.m_128473_(SUNDER_EXPIRES);
    }

    // Cleave only fires when the damage follows a charged attack on the same target within two ticks.
    private static boolean consumeCleave(ServerPlayer player, LivingEntity target) {
        CompoundTag data = player.getPersistentData();
        // Both keys are removed even on a mismatch, so one armed swing can trigger at most one
        // cleave and stale arming data never lingers. An age below zero can only come from a clock
        // that moved backward, and it is rejected.
        if (!data.m_128403_(CLEAVE_TARGET)) return false;
        long age = player.m_9236_().m_46467_() - data.m_128454_(CLEAVE_TIME);
        boolean matches = age >= 0L && age <= 2L && data.m_128342_(CLEAVE_TARGET).equals(target.m_20148_());
        data.m_128473_(CLEAVE_TARGET);
        data.m_128473_(CLEAVE_TIME);
        return matches;
    }

    private static void cleave(ServerLevel level, ServerPlayer player, LivingEntity primary,
                               float primaryDamage, int enchantmentLevel) {
        // With the level clamped to 1..3, level 1/2/3 gives a radius of 2.25/2.70/3.15, at most
        // 2/3/4 extra targets, and a splash fraction of 0.28/0.37/0.46. For example, 10 primary
        // damage at level 2 deals 3.7 to each extra target.
        int levelClamped = Mth.m_14045_(enchantmentLevel, 1, 3);
        double radius = 2.25D + ((levelClamped - 1) * 0.45D);
        int maximumTargets = 1 + levelClamped;
        float splashDamage = primaryDamage * (0.28F + ((levelClamped - 1) * 0.09F));
        // The box grows by the radius horizontally but only 1.25 vertically, so entities far above
        // or below are missed.
        AABB area = primary.m_20191_().m_82377_(radius, 1.25D, radius);
        List<LivingEntity> nearby = level.m_6443_(LivingEntity.class, area, living ->
                living != primary && living != player && living.m_6084_() && !living.m_5833_()
                        && !player.m_7307_(living) && !living.m_7307_(player));
        // Sorts by distance to the primary target, so the closest candidates use up the target
        // limit first.
        nearby.sort(Comparator.comparingDouble(primary::m_20280_));
        // The try/finally always resets the flag, even if a hurt call throws. Otherwise every
        // later axe hit would be ignored.
        dealingCleave = true;
        try {
            int struck = 0;
            for (LivingEntity secondary : nearby) {
                if (struck >= maximumTargets) break;
                if (!player.m_142582_(secondary)) continue;
                // A hit that the target refuses, such as from invulnerability, does not count
                // toward the limit, and the next candidate is tried.
                if (!secondary.m_6469_(level.m_269111_().m_269075_(player), splashDamage)) continue;
                struck++;
                level.m_8767_(ParticleTypes.f_123766_, secondary.m_20185_(),
                        secondary.m_20186_() + (secondary.m_20206_() * 0.55D), secondary.m_20189_(), 1, 0.1D, 0.1D, 0.1D, 0.0D);
            }
            if (struck > 0) {
                level.m_5594_(null, primary.m_20183_(), SoundEvents.f_12317_,
                        SoundSource.PLAYERS, 0.75F, 0.72F + (levelClamped * 0.08F));
            }
        } finally {
            dealingCleave = false;
        }
    }

    private static void applySunder(ServerLevel level, LivingEntity target, int enchantmentLevel) {
        int levelClamped = Mth.m_14045_(enchantmentLevel, 1, 3);
        AttributeInstance armor = target.m_21051_(Attributes.f_22284_);
        if (armor == null) return;
        // The old modifier is removed first, so a repeat hit replaces the reduction and restarts
        // its timer rather than stacking it.
        armor.m_22120_(SUNDER_MODIFIER);
        // Armor loss is 2.0, 3.5 or 5.0 for levels 1, 2 and 3.
        double armorLoss = 2.0D + ((levelClamped - 1) * 1.5D);
        armor.m_22118_(new AttributeModifier(SUNDER_MODIFIER, "Enchantaporeum Sunder",
                -armorLoss, AttributeModifier.Operation.ADDITION));
        target.getPersistentData().m_128356_(SUNDER_EXPIRES, level.m_46467_() + 60L);
        double impactY = target.m_20186_() + (target.m_20206_() * 0.62D);
        level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), impactY, target.m_20189_(),
                5 + (levelClamped * 2), 0.24D, 0.30D, 0.24D, 0.06D);
        level.m_8767_(ParticleTypes.f_175830_, target.m_20185_(), impactY, target.m_20189_(),
                5 + (levelClamped * 2), 0.22D, 0.28D, 0.22D, 0.075D);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12347_,
                SoundSource.PLAYERS, 0.68F, 1.05F + (levelClamped * 0.07F));
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_11668_,
                SoundSource.PLAYERS, 0.18F, 1.65F);
    }
}
