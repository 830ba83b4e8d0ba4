/*
 * Makes arrows shot from a bow-like weapon carrying Growth enlarge as they travel, and hit harder
 * the farther they flew. When such an arrow joins a server level, its level and starting position
 * go into its persistent data. tickArrow, which is public and not subscribed here, adds each step
 * to a running distance and resizes the bounding box. On impact, the base damage is multiplied
 * once by the same scale. All three steps share the tags below in the arrow's persistent data.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentEnablement;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.ProjectileSourceData;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GrowthEvents {
    /**
     * Persistent-data keys: the Growth level, the last recorded position, the distance summed so
     * far, and a flag set once damage has been scaled.
     */
    private static final String LEVEL_TAG = "enchantaporeum:growth_level";

    private static final String LAST_X_TAG = "enchantaporeum:growth_last_x";
    private static final String LAST_Y_TAG = "enchantaporeum:growth_last_y";
    private static final String LAST_Z_TAG = "enchantaporeum:growth_last_z";

    private static final String DISTANCE_TAG = "enchantaporeum:growth_distance";

    private static final String DAMAGE_APPLIED_TAG = "enchantaporeum:growth_damage_applied";

    /**
     * Indexed by level 0 to 3; index 0 is never used for growth, because level 0 returns early
     * everywhere.
     */
    private static final double[] GROWTH_PER_BLOCK = {
            0.0,
            0.010,
            0.015,
            0.020
    };

    /**
     * Scale cap per level; every level reaches its cap after 100 blocks, for example 1 + 100 ×
     * 0.010 = 2.0 at level 1.
     */
    private static final double[] MAX_SCALE = {
            1.0,
            2.0,
            2.5,
            3.0
    };

    private GrowthEvents() {
    }

    @SubscribeEvent
    public static void rememberGrowth(EntityJoinLevelEvent event) {
        if (!Config.isEnabled("growth")) {
            return;
        }
        if (event.getLevel().f_46443_) {
            return;
        }
        if (!(event.getEntity() instanceof AbstractArrow arrow)) {
            return;
        }
        if (!(arrow.m_19749_() instanceof LivingEntity shooter)) {
            return;
        }

        int level = getLevel(ProjectileSourceData.weapon(arrow, shooter, ProjectileSourceData.Family.BOW_LIKE));
        // Clamping keeps the level a valid index into both arrays even when the weapon carries a
        // higher level.
        level = Mth.m_14045_(level, 0, 3);

        if (level == 0) {
            return;
        }

        CompoundTag data = arrow.getPersistentData();

        // Seeding the last position with the spawn point makes the first tick measure from where
        // the arrow started.
        data.m_128405_(LEVEL_TAG, level);
        data.m_128347_(LAST_X_TAG, arrow.m_20185_());
        data.m_128347_(LAST_Y_TAG, arrow.m_20186_());
        data.m_128347_(LAST_Z_TAG, arrow.m_20189_());
        data.m_128347_(DISTANCE_TAG, 0.0);

        arrow.m_6842_(true);

        // The text passed to m_6593_ carries the level, for example enchantaporeum_growth_2.
        arrow.m_6593_(Component.m_237113_("enchantaporeum_growth_" + level));
        arrow.m_20340_(false);
    }

    public static void tickArrow(ServerLevel level, AbstractArrow arrow) {
        if (!Config.isEnabled("growth")) {
            return;
        }

        // Below this threshold the tick does nothing, so distance, last position and box all stay
        // as they were.
        if (arrow.m_20184_().m_82556_() < 0.0001) {
            return;
        }

        CompoundTag data = arrow.getPersistentData();

        // The level is reread through EnchantmentEnablement.rank under the "growth" key and
        // clamped again, so it need not equal the stored tag.
        int enchantmentLevel = Mth.m_14045_(
                EnchantmentEnablement.rank(data, LEVEL_TAG, "growth"),
                0,
                3
        );

        if (enchantmentLevel == 0) {
            return;
        }

        double dx = arrow.m_20185_() - data.m_128459_(LAST_X_TAG);
        double dy = arrow.m_20186_() - data.m_128459_(LAST_Y_TAG);
        double dz = arrow.m_20189_() - data.m_128459_(LAST_Z_TAG);

        double movedDistance = Math.sqrt(dx * dx + dy * dy + dz * dz);

        // Distance sums straight-line steps between recorded positions, so a curved flight is
        // followed tick by tick.
        data.m_128347_(DISTANCE_TAG, data.m_128459_(DISTANCE_TAG) + movedDistance);

        // Moving the last position after adding the step counts each segment once, and getScale
        // then adds nothing extra for this tick.
        data.m_128347_(LAST_X_TAG, arrow.m_20185_());
        data.m_128347_(LAST_Y_TAG, arrow.m_20186_());
        data.m_128347_(LAST_Z_TAG, arrow.m_20189_());

        double scale = getScale(arrow, enchantmentLevel);

        // At scale 1 the box is 0.5 wide and 0.5 tall; at scale 3 it is 1.5 by 1.5. Its bottom
        // stays at the arrow's y and it grows upward.
        double halfWidth = 0.25D * scale;
        double height = 0.5D * scale;

        // Grow the hitbox with the travelled distance
        arrow.m_20011_(new AABB(
                arrow.m_20185_() - halfWidth,
                arrow.m_20186_(),
                arrow.m_20189_() - halfWidth,
                arrow.m_20185_() + halfWidth,
                arrow.m_20186_() + height,
                arrow.m_20189_() + halfWidth
        ));

        // Two particles are spawned from scale 2.0 upward, one below it.
        int particles = scale >= 2.0 ? 2 : 1;

        level.m_8767_(
                ParticleTypes.f_123809_,
                arrow.m_20185_(),
                arrow.m_20186_() + height * 0.5D,
                arrow.m_20189_(),
                particles,
                halfWidth * 0.4D,
                height * 0.2D,
                halfWidth * 0.4D,
                0.0D
        );
    }

    @SubscribeEvent
    public static void increaseImpactDamage(ProjectileImpactEvent event) {
        if (!Config.isEnabled("growth")) {
            return;
        }
        if (!(event.getProjectile() instanceof AbstractArrow arrow)) {
            return;
        }
        if (arrow.m_9236_().f_46443_) {
            return;
        }

        CompoundTag data = arrow.getPersistentData();

        int enchantmentLevel = Mth.m_14045_(
                EnchantmentEnablement.rank(data, LEVEL_TAG, "growth"),
                0,
                3
        );

        if (enchantmentLevel == 0) {
            return;
        }

        // The flag limits the multiplier to one application even if impact events fire more than
        // once.
        if (data.m_128471_(DAMAGE_APPLIED_TAG)) {
            return;
        }

        data.m_128379_(DAMAGE_APPLIED_TAG, true);

        double scale = getScale(arrow, enchantmentLevel);

        // The arrow's m_36789_ value is multiplied by the scale: 2.0 at scale 2.5 becomes 5.0.
        arrow.m_36781_(arrow.m_36789_() * scale);
    }

    /**
     * Scale is 1 plus total distance times the per-block rate, capped per level: level 2 after 40
     * blocks gives 1 + 40 × 0.015 = 1.6.
     */
    private static double getScale(AbstractArrow arrow, int level) {
        CompoundTag data = arrow.getPersistentData();

        // Includes the distance moved since the last recorded position
        double dx = arrow.m_20185_() - data.m_128459_(LAST_X_TAG);
        double dy = arrow.m_20186_() - data.m_128459_(LAST_Y_TAG);
        double dz = arrow.m_20189_() - data.m_128459_(LAST_Z_TAG);

        double movedDistance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double totalDistance = data.m_128459_(DISTANCE_TAG) + movedDistance;

        return Math.min(
                MAX_SCALE[level],
                1.0D + totalDistance * GROWTH_PER_BLOCK[level]
        );
    }

    /**
     * A weapon that is not bow-like yields 0 whatever it carries.
     */
    private static int getLevel(ItemStack stack) {
        if (!WeaponCompatibility.isBowLike(stack)) {
            return 0;
        }

        return EnchantmentLevels.getItemEnchantmentLevel(
                ModEnchantments.GROWTH.get(),
                stack
        );
    }
}
