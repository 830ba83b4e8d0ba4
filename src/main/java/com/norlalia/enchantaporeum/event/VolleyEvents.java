/*
 * Bow-like weapons carrying the volley enchantment write its rank onto each arrow they fire. When
 * a ranked arrow hits a living target and the cooldown allows it, a pending volley is queued in
 * one static list shared by every level. At the end of each server tick that list is walked, and
 * each volley fires one barrage arrow at its target, then waits two time units before the next,
 * until its arrow count is reached. Barrage arrows are tagged so that a highest-priority impact
 * handler runs just before they land. Unloading a level drops its queued volleys.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentEnablement;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.ProjectileSourceData;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VolleyEvents {
    /**
     * Holds the clamped rank on the fired arrow's persistent data, and is written only when the
     * rank is positive.
     */
    private static final String LEVEL_TAG = "enchantaporeum:volley_level";
    /**
     * Set once an arrow has queued a volley, so a later impact of the same arrow is ignored by
     * createVolley.
     */
    private static final String TRIGGERED_TAG = "enchantaporeum:volley_triggered";
    private static final String BARRAGE_ARROW_TAG = "enchantaporeum:volley_barrage_arrow";
    /**
     * Indexed by the clamped rank; index 0 is never read because rank 0 returns early. Rank 3
     * gives 7 barrage arrows.
     */
    private static final int[] ARROW_COUNTS = {0, 3, 5, 7, 9, 11};
    /**
     * Capped at 8 entries by createVolley, which drops the oldest first.
     */
    private static final List<PendingVolley> PENDING_VOLLEYS = new ArrayList<>();

    private VolleyEvents() {
    }

    @SubscribeEvent
    public static void rememberEnchantment(EntityJoinLevelEvent event) {
        if (!Config.isEnabled("volley")) {
            return;
        }
        // Skips when the level's f_46443_ flag is set, when the entity is not an AbstractArrow, or
        // when the arrow's m_19749_() is not a LivingEntity.
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof AbstractArrow arrow) || !(arrow.m_19749_() instanceof LivingEntity shooter)) {
            return;
        }
        int level = Mth.m_14045_(getLevel(ProjectileSourceData.weapon(arrow, shooter, ProjectileSourceData.Family.BOW_LIKE)), 0, 5);
        if (level > 0) {
            arrow.getPersistentData().m_128405_(LEVEL_TAG, level);
        }
    }

    @SubscribeEvent
    public static void createVolley(ProjectileImpactEvent event) {
        if (!Config.isEnabled("volley")) {
            return;
        }
        if (!(event.getProjectile() instanceof AbstractArrow arrow) || !(arrow.m_9236_() instanceof ServerLevel level) || !(event.getRayTraceResult() instanceof EntityHitResult hit) || !(hit.m_82443_() instanceof LivingEntity target)) {
            return;
        }
        // The rank comes from EnchantmentEnablement.rank under the "volley" key and is clamped to
        // 0..5 so that ARROW_COUNTS stays in bounds.
        int levelValue = Mth.m_14045_(EnchantmentEnablement.rank(arrow.getPersistentData(), LEVEL_TAG, "volley"), 0, 5);
        if (levelValue == 0 || arrow.getPersistentData().m_128471_(TRIGGERED_TAG)) {
            return;
        }
        // The triggered flag is set only after tryActivate succeeds with its 60 cooldown, so an
        // arrow refused here can still start a volley on a later impact.
        if (arrow.m_19749_() instanceof LivingEntity shooter && ProjectileEffectCooldowns.tryActivate(arrow, shooter, level, "volley", 60, "Volley " + levelValue)) {
            arrow.getPersistentData().m_128379_(TRIGGERED_TAG, true);
            while (PENDING_VOLLEYS.size() >= 8) PENDING_VOLLEYS.remove(0);
            // The owner is captured at impact time, and the arrow count is fixed when the volley
            // is created.
            PENDING_VOLLEYS.add(new PendingVolley(level, target, arrow.m_19749_(), ARROW_COUNTS[levelValue]));
        }
    }

    /**
     * HIGHEST priority makes this run before the default-priority handlers for the same impact.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void prepareBarrageHit(ProjectileImpactEvent event) {
        if (!Config.isEnabled("volley")) {
            return;
        }
        if (event.getProjectile() instanceof AbstractArrow arrow && arrow.getPersistentData().m_128471_(BARRAGE_ARROW_TAG)
                && event.getRayTraceResult() instanceof EntityHitResult hit && hit.m_82443_() instanceof LivingEntity target) {
            // Clear hurt invulnerability so every barrage arrow can land its hit
            target.f_19802_ = 0;
        }
    }

    @SubscribeEvent
    public static void releaseBarrages(TickEvent.ServerTickEvent event) {
        if (!Config.isEnabled("volley")) {
            return;
        }
        // Without the phase check, a volley would advance on both tick phases.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        var iterator = PENDING_VOLLEYS.iterator();
        while (iterator.hasNext()) {
            PendingVolley volley = iterator.next();
            // The iterator removes the entry, which is safe during iteration, when the target
            // fails m_6084_() or has moved to another level.
            if (!volley.target.m_6084_() || volley.target.m_9236_() != volley.level) {
                iterator.remove();
                continue;
            }
            // Example: a volley created when m_46467_() is T fires its first arrow once the time
            // reaches T+2 and its next at T+4.
            if (volley.level.m_46467_() < volley.nextArrowTime) {
                continue;
            }
            spawnArrow(volley);
            // Incremented after spawnArrow, so spawnArrow sees a zero-based index.
            volley.spawned++;
            volley.nextArrowTime = volley.level.m_46467_() + 2L;
            if (volley.spawned >= volley.total) {
                iterator.remove();
            }
        }
    }

    private static void spawnArrow(PendingVolley volley) {
        LivingEntity target = volley.target;
        // Arrows are spaced evenly around a ring, with random jitter of (value − 0.5) × 0.3. With
        // 7 arrows, arrow 1 sits at 2π·1/7 ≈ 0.898 radians.
        double angle = Math.PI * 2.0 * volley.spawned / volley.total + (target.m_217043_().m_188500_() - 0.5) * 0.3;
        double radius = 4.0 + target.m_217043_().m_188500_() * 1.5;
        Vec3 spawn = new Vec3(
                target.m_20185_() + Math.cos(angle) * radius,
                target.m_20186_() + 1.0 + target.m_217043_().m_188500_() * 2.5,
                target.m_20189_() + Math.sin(angle) * radius
        );
        // Aims at 0.55 of m_20206_ above m_20182_, shifted by 1.25 × m_20184_ to lead a moving
        // target.
        Vec3 lead = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0).m_82549_(target.m_20184_().m_82490_(1.25));
        Vec3 direction = lead.m_82546_(spawn);
        Arrow arrow = new Arrow(volley.level, spawn.f_82479_, spawn.f_82480_, spawn.f_82481_);
        arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
        arrow.m_36781_(1.25);
        arrow.getPersistentData().m_128379_(BARRAGE_ARROW_TAG, true);
        // The shot uses speed 1.5 and inaccuracy 0 along the vector from the spawn point to the
        // lead point.
        arrow.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, 1.5F, 0.0F);
        volley.level.m_7967_(arrow);
        // A null owner is skipped, so the arrow keeps none.
        if (volley.owner != null) {
            arrow.m_5602_(volley.owner);
        }
        volley.level.m_6263_(null, spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, SoundEvents.f_11687_, SoundSource.PLAYERS, 0.35F, 1.2F + target.m_217043_().m_188501_() * 0.3F);
    }

    private static int getLevel(ItemStack stack) {
        // Any stack that is not bow-like yields 0 without reading its enchantments.
        if (!WeaponCompatibility.isBowLike(stack)) {
            return 0;
        }
        return EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.VOLLEY.get(), stack);
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        // Removes every volley tied to the unloading level so the list keeps no reference to it.
        PENDING_VOLLEYS.removeIf(volley -> volley.level == event.getLevel());
    }

    /**
     * The references are final, while spawned and nextArrowTime change as releaseBarrages advances
     * the volley.
     */
    private static final class PendingVolley {
        private final ServerLevel level;
        private final LivingEntity target;
        private final net.minecraft.world.entity.Entity owner;
        private final int total;
        private int spawned;
        private long nextArrowTime;

        private PendingVolley(ServerLevel level, LivingEntity target, net.minecraft.world.entity.Entity owner, int total) {
            this.level = level;
            this.target = target;
            this.owner = owner;
            this.total = total;
            this.nextArrowTime = level.m_46467_() + 2L;
        }
    }
}
