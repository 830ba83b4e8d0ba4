/*
 * Applies Kinetic Rebound to falls. It cuts fall damage by level, may launch the entity back
 * upward, and at level 4 cancels matching hurt events and repeats the bounce one tick later.
 * onLivingFall stores the pending velocity and its target game time in persistent data, and the
 * living tick handler consumes them once that time arrives. Every handler first checks the
 * kinetic_rebound config switch.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KineticReboundEvents {
    private static final String PENDING_VELOCITY_TAG = "enchantaporeum:rebound_iv_velocity";
    private static final String PENDING_TIME_TAG = "enchantaporeum:rebound_iv_apply_at";
    /**
     * Indexed by rebound level 0 to 4, a range that reboundLevel's clamp keeps. Index 0 is never
     * used because level 0 returns early.
     */
    private static final float[] TRIGGER_CHANCES = {0.0F, 0.35F, 0.55F, 0.75F, 1.0F};
    private static final double[] HEIGHT_RATIOS = {0.0D, 0.5D, 0.65D, 0.8D, 1.0D};
    private static final double[] MAX_BOUNCE_VELOCITIES = {0.0D, 1.5D, 1.5D, 1.5D, 1.75D};

    private KineticReboundEvents() {
    }

    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        if (!Config.isEnabled("kinetic_rebound")) {
            return;
        }
        LivingEntity entity = event.getEntity();
        int level = reboundLevel(entity);
        if (level == 0) {
            return;
        }

        // Damage multiplier per level: level 1 gives 0.7, level 2 gives 0.4, level 3 gives about
        // 0.1, and level 4 gives -0.2, which is clamped to 0.
        event.setDamageMultiplier(Math.max(0.0F, 1.0F - 0.30F * level));
        // The bounce needs a fall of at least 4 and a random roll below the level's trigger
        // chance. The damage multiplier has already been set when any of these checks returns.
        if (entity.m_9236_().f_46443_
                || event.getDistance() < 4.0F
                || entity.m_6144_()
                || entity.m_217043_().m_188501_() >= TRIGGER_CHANCES[level]) {
            return;
        }

        double targetHeight = event.getDistance() * HEIGHT_RATIOS[level];
        // The target height is the fall distance times the level's ratio, and the velocity is the
        // square root of 0.16 times that height, capped per level. At level 3, a 10-block fall
        // targets 8 and gives about 1.13. At level 4, a 30-block fall gives about 2.19, capped to
        // 1.75.
        double bounceVelocity = Math.min(MAX_BOUNCE_VELOCITIES[level], Math.sqrt(0.16D * targetHeight));
        entity.m_20334_(entity.m_20184_().f_82479_, bounceVelocity, entity.m_20184_().f_82481_);
        entity.f_19812_ = true;
        entity.f_19789_ = 0.0F;

        // Level four re-applies the bounce on the next tick.
        if (level == 4 && entity.m_9236_() instanceof ServerLevel serverLevel) {
            // The stored time is the current game time plus one, so the tick handler applies the
            // bounce on the following tick.
            entity.getPersistentData().m_128347_(PENDING_VELOCITY_TAG, bounceVelocity);
            entity.getPersistentData().m_128356_(PENDING_TIME_TAG, serverLevel.m_46467_() + 1L);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void guaranteeLevelFourFallProtection(LivingHurtEvent event) {
        if (!Config.isEnabled("kinetic_rebound")) {
            return;
        }
        // HIGHEST priority cancels the damage before lower-priority handlers act on it. Only
        // damage of type f_268671_ at level 4 or higher is affected.
        if (event.getSource().m_276093_(DamageTypes.f_268671_) && reboundLevel(event.getEntity()) >= 4) {
            event.setAmount(0.0F);
            event.setCanceled(true);
            event.getEntity().f_19789_ = 0.0F;
        }
    }

    @SubscribeEvent
    public static void guaranteeLevelFourBounce(LivingEvent.LivingTickEvent event) {
        if (!Config.isEnabled("kinetic_rebound")) {
            return;
        }
        LivingEntity entity = event.getEntity();
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Nothing happens until the stored time is reached. The tags are then removed before the
        // velocity is set, so each pending bounce is applied only once.
        if (!entity.getPersistentData().m_128441_(PENDING_TIME_TAG)
                || level.m_46467_() < entity.getPersistentData().m_128454_(PENDING_TIME_TAG)) {
            return;
        }

        double bounceVelocity = entity.getPersistentData().m_128459_(PENDING_VELOCITY_TAG);
        entity.getPersistentData().m_128473_(PENDING_VELOCITY_TAG);
        entity.getPersistentData().m_128473_(PENDING_TIME_TAG);
        // Taking the larger vertical value keeps any stronger upward motion the entity already
        // has, rather than lowering it to the stored bounce.
        entity.m_20334_(entity.m_20184_().f_82479_, Math.max(entity.m_20184_().f_82480_, bounceVelocity), entity.m_20184_().f_82481_);
        entity.f_19812_ = true;
        entity.f_19789_ = 0.0F;
    }

    private static int reboundLevel(LivingEntity entity) {
        // Takes the higher of the m_44836_ level and the level read from the feet slot's
        // enchantment tag, then clamps it to 0..4. The clamp stops a larger value from indexing
        // past the level arrays.
        int equippedLevel = EnchantmentHelper.m_44836_(ModEnchantments.KINETIC_REBOUND.get(), entity);
        int rawBootLevel = EnchantmentHelper.getTagEnchantmentLevel(
                ModEnchantments.KINETIC_REBOUND.get(),
                entity.m_6844_(EquipmentSlot.FEET)
        );
        return Mth.m_14045_(Math.max(equippedLevel, rawBootLevel), 0, 4);
    }
}
