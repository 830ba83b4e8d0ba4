/*
 * Bends arrows from a bow-like weapon toward the owner's look direction. This happens only when
 * the weapon has Convergence and also a second vanilla enchantment. The arrow's direction is
 * blended with the look vector using a weight for each level, then rescaled to the arrow's
 * original speed, so only the direction changes. spreadMultiplier gives other code the same
 * per-level weights.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.ProjectileSourceData;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ConvergenceEvents {
    /**
     * Holds the share of the original direction that is kept, indexed by Convergence level 0 to 3.
     * getLevel clamps the level to that range, so the index always stays in bounds.
     */
    private static final double[] SPREAD_REMAINING = {1.0D, 0.75D, 0.50D, 0.25D};

    private ConvergenceEvents() {}

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void tightenMultishot(EntityJoinLevelEvent event) {
        if (!Config.isEnabled("convergence")) return;
        // An arrow without a living owner is skipped, because the blend needs the owner's look
        // vector.
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof AbstractArrow arrow) ||
                !(arrow.m_19749_() instanceof LivingEntity owner)) return;
        ItemStack weapon = ProjectileSourceData.weapon(arrow, owner, ProjectileSourceData.Family.BOW_LIKE);
        int level = getLevel(weapon);
        if (level <= 0 || EnchantmentLevels.getItemEnchantmentLevel(Enchantments.f_44959_, weapon) <= 0) return;
        Vec3 initial = arrow.m_20184_();
        if (initial.m_82556_() < 1.0E-4D) {
            // No usable velocity to bend toward the crosshair.
            return;
        }
        // Example: at level 2, remaining is 0.5. A look vector of (1,0,0) and an original
        // direction of (0,0,1) blend to (0.5,0,0.5) before it is normalised. At level 3, only a
        // quarter of the original direction remains.
        double remaining = SPREAD_REMAINING[level];
        Vec3 crosshair = owner.m_20252_(1.0F).m_82541_();
        Vec3 tightened = crosshair.m_82490_(1.0D - remaining)
                .m_82549_(initial.m_82541_().m_82490_(remaining));
        // At level 2 the two weights are equal, so a look vector opposite to the arrow's direction
        // blends to almost zero. Normalising that would give no usable direction, so the arrow is
        // left as it was.
        if (tightened.m_82556_() < 1.0E-4D) return;
        arrow.m_20256_(tightened.m_82541_().m_82490_(initial.m_82553_()));
        arrow.f_19812_ = true;
    }

    /**
     * Returns 1.0 for a weapon that is not bow-like or has no Convergence, so callers can multiply
     * by the result without checking first.
     */
    public static double spreadMultiplier(ItemStack weapon) { return SPREAD_REMAINING[getLevel(weapon)]; }

    private static int getLevel(ItemStack stack) {
        if (!WeaponCompatibility.isBowLike(stack)) return 0;
        return Mth.m_14045_(EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.CONVERGENCE.get(), stack), 0, 3);
    }
}
