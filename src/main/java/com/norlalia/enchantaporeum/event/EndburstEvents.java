/*
 * Makes Endburst arrows spawn a crystal where they land. When an arrow joins a server level,
 * rememberArrow saves the Endburst level of the weapon it came from on the arrow. On the arrow's
 * first impact, crystalImpact reads that level back, marks the arrow spent and spawns an armed
 * EndburstCrystalEntity near the hit point. Both handlers do nothing while the "endburst" config
 * entry is disabled.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentEnablement;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.ProjectileSourceData;
import com.norlalia.enchantaporeum.entity.EndburstCrystalEntity;
import com.norlalia.enchantaporeum.registry.ModEnchantments;
import com.norlalia.enchantaporeum.registry.ModEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EndburstEvents {
    /**
     * RANK carries the weapon's enchantment level on the arrow; SPENT ensures at most one crystal
     * per arrow.
     */
    private static final String RANK = "enchantaporeum:endburst_rank";
    private static final String SPENT = "enchantaporeum:endburst_spent";

    private EndburstEvents() {}

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void rememberArrow(EntityJoinLevelEvent event) {
        if (!Config.isEnabled("endburst")) return;
        if (!(event.getLevel() instanceof ServerLevel) || !(event.getEntity() instanceof AbstractArrow arrow)
                || !(arrow.m_19749_() instanceof LivingEntity owner)) return;
        ItemStack weapon = ProjectileSourceData.weapon(arrow, owner, ProjectileSourceData.Family.BOW_LIKE);
        int rank = EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.ENDBURST.get(), weapon);
        // Arrows from weapons without the enchantment get no tag, so later impacts read a rank of
        // zero or less and return early.
        if (rank > 0) arrow.getPersistentData().putInt(RANK, rank);
    }

    /**
     * Runs at high priority so the crystal spawns before lower-priority handlers react to the
     * impact.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void crystalImpact(ProjectileImpactEvent event) {
        if (!Config.isEnabled("endburst")) return;
        if (!(event.getProjectile() instanceof AbstractArrow arrow)
                || !(arrow.m_9236_() instanceof ServerLevel level)
                || arrow.getPersistentData().getBoolean(SPENT)) return;
        int rank = EnchantmentEnablement.rank(arrow.getPersistentData(), RANK, "endburst");
        if (rank <= 0) return;
        // Set before spawning so an arrow that hits again, such as after bouncing, cannot spawn a
        // second crystal.
        arrow.getPersistentData().putBoolean(SPENT, true);
        Vec3 impact = event.getRayTraceResult().getLocation();
        Vec3 motion = arrow.m_20184_();
        // Pulls the spawn point 0.3 blocks back along the flight direction, e.g. motion (0, 0, 2)
        // moves it by (0, 0, -0.3). Normalizing is skipped for near-zero motion, below a speed of
        // 0.1.
        if (motion.lengthSqr() > 0.01) impact = impact.subtract(motion.normalize().scale(0.3));
        EndburstCrystalEntity crystal = new EndburstCrystalEntity((EntityType) ModEntities.ENDBURST_CRYSTAL.get(), level);
        crystal.m_6034_(impact.x, impact.y + 0.25, impact.z);
        // A non-living or missing owner arms the crystal with null.
        crystal.arm(arrow.m_19749_() instanceof LivingEntity owner ? owner : null, rank);
        level.m_7967_(crystal);
    }
}
