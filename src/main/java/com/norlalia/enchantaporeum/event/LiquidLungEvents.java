/*
 * Gives arrows from bow-like weapons a flooding effect and applies it to living targets they hit.
 * When an arrow joins a server level, its owner's weapon level is stamped on the arrow. On an
 * entity hit, that level becomes a duration, a forced-air value and a drown counter in the
 * target's persistent data. Each living tick then drains that air and, once it is gone, deals
 * periodic damage until the duration runs out and the tags are cleared. Non-drowned zombies that
 * are hit are queued in a static list and converted at the end of a later server tick. Level
 * unload purges that list.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentEnablement;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.ProjectileSourceData;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LiquidLungEvents {
    private static final String ARROW_LEVEL_TAG = "enchantaporeum:liquid_lung_arrow_level";
    private static final String ACTIVE_LEVEL_TAG = "enchantaporeum:liquid_lung_level";
    private static final String TICKS_TAG = "enchantaporeum:liquid_lung_ticks";
    private static final String FORCED_AIR_TAG = "enchantaporeum:liquid_lung_forced_air";
    private static final String DROWN_TICKS_TAG = "enchantaporeum:liquid_lung_drown_ticks";
    /**
     * Both arrays are indexed by the level, clamped to 0..3; index 0 is never used because level 0
     * returns early. Level 3 lasts 180 ticks and drains 2 per tick. From 100 forced air it reaches
     * 0 on tick 50, and the remaining 131 ticks give six 2-point hits, on ticks 69, 89, 109, 129,
     * 149 and 169.
     */
    private static final int[] DURATION = {0, 120, 160, 180};
    private static final int[] AIR_DRAIN = {0, 1, 1, 2};
    /**
     * Cap on forced air for a fresh flood; a target with less air keeps its lower value.
     */
    private static final int INITIAL_AIR = 100;
    /**
     * Ticks spent at zero forced air between two damage hits.
     */
    private static final int DROWN_INTERVAL = 20;
    // Zombies hit by the arrow are turned into drowned on a later server tick
    private static final List<PendingConversion> PENDING_CONVERSIONS = new ArrayList<>();

    private LiquidLungEvents() {
    }

    @SubscribeEvent
    public static void rememberEnchantment(EntityJoinLevelEvent event) {
        if (!Config.isEnabled("liquid_lung")) {
            return;
        }

        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof AbstractArrow arrow)) {
            return;
        }

        if (!(arrow.m_19749_() instanceof LivingEntity owner)) {
            return;
        }

        int level = Mth.m_14045_(getLevel(ProjectileSourceData.weapon(arrow, owner, ProjectileSourceData.Family.BOW_LIKE)), 0, 3);
        if (level > 0) {
            arrow.getPersistentData().m_128405_(ARROW_LEVEL_TAG, level);
        }
    }

    @SubscribeEvent
    public static void floodLungs(ProjectileImpactEvent event) {
        if (!Config.isEnabled("liquid_lung")) {
            return;
        }

        if (!(event.getProjectile() instanceof AbstractArrow arrow) || !(arrow.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        if (!(event.getRayTraceResult() instanceof EntityHitResult hit) || !(hit.m_82443_() instanceof LivingEntity target)) {
            return;
        }

        int enchantmentLevel = Mth.m_14045_(EnchantmentEnablement.rank(arrow.getPersistentData(), ARROW_LEVEL_TAG, "liquid_lung"), 0, 3);
        if (enchantmentLevel == 0 || isImmune(target)) {
            return;
        }

        // A target that is still flooded keeps its lower forced air instead of being reset
        boolean alreadyFlooded = target.getPersistentData().m_128451_(TICKS_TAG) > 0 && target.getPersistentData().m_128441_(FORCED_AIR_TAG);
        // A re-hit with stored forced air 30 and current air 200 keeps 30. A fresh hit on a target
        // with air 300 starts at 100.
        int forcedAir = alreadyFlooded ? Math.min(target.getPersistentData().m_128451_(FORCED_AIR_TAG), target.m_20146_()) : Math.min(target.m_20146_(), INITIAL_AIR);
        target.getPersistentData().m_128405_(ACTIVE_LEVEL_TAG, enchantmentLevel);
        // The duration restarts at full length on every hit, even when the target is already
        // flooded.
        target.getPersistentData().m_128405_(TICKS_TAG, DURATION[enchantmentLevel]);
        target.getPersistentData().m_128405_(FORCED_AIR_TAG, forcedAir);
        // The drown counter resets only for a fresh flood, so a re-hit does not delay the next
        // damage tick.
        if (!alreadyFlooded) {
            target.getPersistentData().m_128405_(DROWN_TICKS_TAG, 0);
        }
        // Taking the minimum with the current air means a hit can only lower the target's air,
        // never raise it.
        target.m_20301_(Math.min(target.m_20146_(), forcedAir));

        if (target instanceof Zombie zombie && !(target instanceof Drowned)) {
            // Conversion is scheduled for the next game tick. The record keeps the level so the
            // tick check and the unload purge can use it.
            PENDING_CONVERSIONS.add(new PendingConversion(level, zombie, enchantmentLevel, level.m_46467_() + 1L));
        }

        level.m_8767_(ParticleTypes.f_123772_, target.m_20185_(), target.m_20188_(), target.m_20189_(), 20 + enchantmentLevel * 8, 0.35, 0.35, 0.35, 0.08);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12278_, SoundSource.PLAYERS, 0.75F, 0.65F);
    }

    @SubscribeEvent
    public static void convertZombies(TickEvent.ServerTickEvent event) {
        if (!Config.isEnabled("liquid_lung")) {
            return;
        }

        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Iterator<PendingConversion> iterator = PENDING_CONVERSIONS.iterator();
        while (iterator.hasNext()) {
            PendingConversion pending = iterator.next();
            if (pending.level.m_46467_() < pending.convertAt) {
                continue;
            }

            Zombie zombie = pending.zombie;
            if (zombie.m_6084_() && !zombie.m_213877_()) {
                // The health fraction carries over: a zombie at 10/20 gives 0.5, so a drowned with
                // 20 max health starts at 10. It never starts below 1.
                float healthRatio = zombie.m_21223_() / zombie.m_21233_();
                Drowned drowned = zombie.m_21406_(EntityType.f_20562_, true);
                // If the conversion returns null, the zombie stays as it is and no effects play.
                if (drowned != null) {
                    drowned.m_21153_(Math.max(1.0F, drowned.m_21233_() * healthRatio));
                    drowned.getPersistentData().m_128405_(ACTIVE_LEVEL_TAG, pending.levelValue);
                    drowned.getPersistentData().m_128405_(TICKS_TAG, DURATION[pending.levelValue]);
                    drowned.m_20301_(Math.min(drowned.m_20146_(), INITIAL_AIR));
                    pending.level.m_8767_(ParticleTypes.f_123769_, drowned.m_20185_(), drowned.m_20186_() + 1.0, drowned.m_20189_(), 35, 0.55, 0.8, 0.55, 0.15);
                    pending.level.m_8767_(ParticleTypes.f_123772_, drowned.m_20185_(), drowned.m_20186_() + 1.0, drowned.m_20189_(), 25, 0.45, 0.7, 0.45, 0.1);
                    pending.level.m_5594_(null, drowned.m_20183_(), SoundEvents.f_12602_, SoundSource.HOSTILE, 1.0F, 1.0F);
                }
            }

            iterator.remove();
        }
    }

    @SubscribeEvent
    public static void drainAir(LivingEvent.LivingTickEvent event) {
        if (!Config.isEnabled("liquid_lung")) {
            return;
        }
        LivingEntity target = event.getEntity();
        if (target.m_9236_().f_46443_) {
            return;
        }

        int ticks = target.getPersistentData().m_128451_(TICKS_TAG);
        int levelValue = Mth.m_14045_(EnchantmentEnablement.rank(target.getPersistentData(), ACTIVE_LEVEL_TAG, "liquid_lung"), 0, 3);
        if (ticks <= 0 || levelValue == 0) {
            return;
        }
        // A target that became immune mid-effect, for example by gaining the checked effect, loses
        // all four tags at once.
        if (isImmune(target)) {
            clear(target);
            return;
        }

        target.getPersistentData().m_128405_(TICKS_TAG, ticks - 1);
        int forcedAir = target.getPersistentData().m_128451_(FORCED_AIR_TAG) - AIR_DRAIN[levelValue];
        target.getPersistentData().m_128405_(FORCED_AIR_TAG, forcedAir);
        // Stored forced air may go negative, but the air value set here is clamped to at least 0
        // and at most the current air.
        target.m_20301_(Math.max(0, Math.min(target.m_20146_(), forcedAir)));
        // Each tick at zero or below advances the counter. On the 20th tick the target takes 2
        // damage and the counter restarts.
        if (forcedAir <= 0) {
            int drownTicks = target.getPersistentData().m_128451_(DROWN_TICKS_TAG) + 1;
            if (drownTicks >= DROWN_INTERVAL) {
                target.m_6469_(target.m_269291_().m_269063_(), 2.0F);
                drownTicks = 0;
            }
            target.getPersistentData().m_128405_(DROWN_TICKS_TAG, drownTicks);
        }

        // Both checks use the tick count from before the decrement. A 120-tick flood shows
        // particles at 120, 112, 104 and so on, and plays the sound at 120, 80 and 40.
        if (target.m_9236_() instanceof ServerLevel serverLevel && ticks % 8 == 0) {
            serverLevel.m_8767_(ParticleTypes.f_123795_, target.m_20185_(), target.m_20188_(), target.m_20189_(), 2 + levelValue, 0.22, 0.30, 0.22, 0.03);
        }

        if (ticks % 40 == 0) {
            target.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_11773_, SoundSource.PLAYERS, 0.45F, 0.7F);
        }

        // A count of 1 means this was the final tick, so the state is removed instead of being
        // left at 0.
        if (ticks == 1) {
            clear(target);
        }
    }

    /**
     * Zombies skip the can-drown check so they stay eligible for flooding and conversion. Drowned
     * and any target with the checked effect are always immune.
     */
    private static boolean isImmune(LivingEntity target) {
        return target.m_21023_(MobEffects.f_19608_)
                || target instanceof Drowned
                || (!(target instanceof Zombie) && !target.canDrownInFluidType(ForgeMod.WATER_TYPE.get()));
    }

    private static void clear(LivingEntity target) {
        target.getPersistentData().m_128473_(ACTIVE_LEVEL_TAG);
        target.getPersistentData().m_128473_(TICKS_TAG);
        target.getPersistentData().m_128473_(FORCED_AIR_TAG);
        target.getPersistentData().m_128473_(DROWN_TICKS_TAG);
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        PENDING_CONVERSIONS.removeIf(conversion -> conversion.level() == event.getLevel());
    }

    /**
     * Returns 0 for any item that is not bow-like, regardless of its enchantments.
     */
    private static int getLevel(ItemStack stack) {
        if (!WeaponCompatibility.isBowLike(stack)) {
            return 0;
        }

        return EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.LIQUID_LUNG.get(), stack);
    }

    /**
     * levelValue is the clamped 1..3 level applied after conversion; convertAt is the level's game
     * time at which the entry becomes due.
     */
    private record PendingConversion(ServerLevel level, Zombie zombie, int levelValue, long convertAt) {
    }
}
