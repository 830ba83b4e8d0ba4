/*
 * Speeds up arrows fired from bow-like weapons carrying SWIFTFLIGHT when they join a level, at LOW
 * priority. accelerateArrow filters the entity and resolves the firing weapon through
 * ProjectileSourceData. getLevel reads the enchantment level only if WeaponCompatibility accepts
 * the stack.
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
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SwiftflightEvents {
    /**
     * Added per level to the velocity multiplier: level 1 gives 1.15, level 3 gives 1.45.
     */
    private static final double SPEED_PER_LEVEL = 0.150;

    private SwiftflightEvents() {
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void accelerateArrow(EntityJoinLevelEvent event) {
        if (!Config.isEnabled("swiftflight")) {
            return;
        }
        // Returns for levels with f_46443_ set, non-arrow entities, copies that SplinterEvents
        // marks, and arrows whose m_19749_ is not a LivingEntity, so splinter copies are never
        // sped up here.
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof AbstractArrow arrow) || SplinterEvents.isSplinterCopy(arrow) || !(arrow.m_19749_() instanceof LivingEntity owner)) {
            return;
        }
        // The raw level passes Mth.m_14045_ with bounds 0 and 3; level 0 returns before the arrow
        // is changed.
        int level = Mth.m_14045_(getLevel(ProjectileSourceData.weapon(arrow, owner, ProjectileSourceData.Family.BOW_LIKE)), 0, 3);
        if (level == 0) {
            return;
        }
        // Faster arrows deal more damage on their own, so base damage is scaled down to compensate.
        double multiplier = 1.0D + SPEED_PER_LEVEL * level;
        arrow.m_20256_(arrow.m_20184_().m_82490_(multiplier));
        // At level 2 the multiplier is 1.3: the vector is scaled by 1.3 and the value from
        // m_36789_ is divided by 1.3, so 2.0 becomes about 1.54.
        arrow.m_36781_(arrow.m_36789_() / multiplier);
    }

    private static int getLevel(ItemStack stack) {
        // A stack WeaponCompatibility does not treat as bow-like yields 0 even if it carries the
        // enchantment.
        if (!WeaponCompatibility.isBowLike(stack)) {
            return 0;
        }
        return EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.SWIFTFLIGHT.get(), stack);
    }

}
