/*
 * Gives arrows shot from bow-like weapons with the apotasis enchantment a rising flight and a
 * one-time launch of the living target they hit. When an arrow joins a level, the owner's weapon
 * level is clamped to 0–3 and stored in the arrow's persistent data. tickArrow is public and has
 * no subscription here, so it must be driven from outside each tick; it and launchTarget both read
 * that stored rank back. The arrow carries a triggered flag and the target carries a ready tick,
 * so each arrow launches at most once and each target has a cooldown.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentEnablement;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.ProjectileSourceData;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ApotasisEvents {
    private static final String LEVEL_TAG = "enchantaporeum:apotasis_level";
    private static final String TRIGGERED_TAG = "enchantaporeum:apotasis_triggered";
    private static final String TARGET_READY_TAG = "enchantaporeum:apotasis_ready_tick";

    /**
     * Indexed by rank 1–3. Entry 0 is never read because every caller returns first when the rank
     * is 0. Cooldowns are in game ticks, so rank 2 waits 120 ticks.
     */
    private static final int[] TARGET_COOLDOWN = {0, 100, 120, 140};
    private static final double[] UPWARD_ACCELERATION = {0.0D, 0.018D, 0.027D, 0.036D};
    private static final double[] LAUNCH_STRENGTH = {0.0D, 0.65D, 0.85D, 1.05D};

    private ApotasisEvents() {
    }

    @SubscribeEvent
    public static void rememberEnchantment(EntityJoinLevelEvent event) {
        if (!Config.isEnabled("apotasis")) {
            return;
        }
        // Skips when the level's f_46443_ flag is set. It also skips any entity that is not an
        // arrow with a living owner, because the weapon lookup needs that owner.
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof AbstractArrow arrow)
                || !(arrow.m_19749_() instanceof LivingEntity owner)) {
            return;
        }

        // The clamp keeps the value usable as a table index, so a level of 5 becomes 3.
        int level = Mth.m_14045_(getLevel(ProjectileSourceData.weapon(arrow, owner, ProjectileSourceData.Family.BOW_LIKE)), 0, 3);
        if (level > 0) {
            // Nothing is written for level 0, so tickArrow and launchTarget find no rank and leave
            // ordinary arrows alone.
            arrow.getPersistentData().m_128405_(LEVEL_TAG, level);
            arrow.m_20242_(true);
        }
    }

    public static void tickArrow(ServerLevel level, AbstractArrow arrow) {
        if (!Config.isEnabled("apotasis")) {
            return;
        }
        Vec3 velocity = arrow.m_20184_();
        // Stops the lift once the arrow's velocity measure drops below 0.0001.
        if (velocity.m_82556_() < 0.0001D) {
            return;
        }

        // The stored rank is clamped again so an out-of-range tag can't index past the tables.
        int enchantmentLevel = Mth.m_14045_(EnchantmentEnablement.rank(arrow.getPersistentData(), LEVEL_TAG, "apotasis"), 0, 3);
        if (enchantmentLevel == 0) {
            return;
        }

        // Arrows float upward instead of falling while enchanted.
        arrow.m_20242_(true);
        // The boost is added on every tick, so it builds up: at rank 3 the middle component gains
        // 0.036 per tick, which is 0.72 after 20 ticks.
        arrow.m_20334_(velocity.f_82479_, velocity.f_82480_ + UPWARD_ACCELERATION[enchantmentLevel], velocity.f_82481_);

        level.m_8767_(
                ParticleTypes.f_123810_,
                arrow.m_20185_(),
                arrow.m_20186_(),
                arrow.m_20189_(),
                1,
                0.03D,
                0.03D,
                0.03D,
                0.0D
        );
    }

    @SubscribeEvent
    public static void launchTarget(ProjectileImpactEvent event) {
        if (!Config.isEnabled("apotasis")) {
            return;
        }
        if (!(event.getProjectile() instanceof AbstractArrow arrow) || arrow.m_9236_().f_46443_) {
            return;
        }
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit) || !(hit.m_82443_() instanceof LivingEntity target)) {
            return;
        }

        int level = Mth.m_14045_(EnchantmentEnablement.rank(arrow.getPersistentData(), LEVEL_TAG, "apotasis"), 0, 3);
        // The triggered flag makes one arrow that reports several impacts launch only once.
        if (level == 0 || arrow.getPersistentData().m_128471_(TRIGGERED_TAG)) {
            return;
        }

        long gameTime = target.m_9236_().m_46467_();
        long readyTick = target.getPersistentData().m_128454_(TARGET_READY_TAG);
        // A target that was never launched reads 0 here, so it is always ready.
        if (gameTime < readyTick) {
            // Target is still on cooldown from a previous launch.
            if (arrow.m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(
                        ParticleTypes.f_123789_,
                        target.m_20185_(),
                        target.m_20186_() + target.m_20206_() * 0.5D,
                        target.m_20189_(),
                        5,
                        0.2D,
                        0.35D,
                        0.2D,
                        0.02D
                );
            }
            return;
        }

        arrow.getPersistentData().m_128379_(TRIGGERED_TAG, true);
        // The cooldown ends at gameTime plus TARGET_COOLDOWN[level]. A rank-1 hit at tick 1000
        // leaves the target immune until tick 1100.
        target.getPersistentData().m_128356_(TARGET_READY_TAG, gameTime + TARGET_COOLDOWN[level]);

        Vec3 velocity = target.m_20184_();
        // Horizontal components shrink to 35%. The vertical value is the larger of the current one
        // and LAUNCH_STRENGTH, so a target already rising faster keeps its speed; rank 2 gives at
        // least 0.85.
        target.m_20334_(velocity.f_82479_ * 0.35D, Math.max(velocity.f_82480_, LAUNCH_STRENGTH[level]), velocity.f_82481_ * 0.35D);
        target.f_19864_ = true;
        // Lasts (2 + level) * 20 ticks at amplifier level − 1, so rank 3 gives 100 ticks at
        // amplifier 2.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19620_, (2 + level) * 20, level - 1));
    }

    private static int getLevel(ItemStack stack) {
        // A stack that is not bow-like counts as level 0 even when it carries the enchantment.
        if (!WeaponCompatibility.isBowLike(stack)) {
            return 0;
        }
        return EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.APOTASIS.get(), stack);
    }
}
