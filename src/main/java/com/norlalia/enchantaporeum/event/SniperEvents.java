/*
 * Strengthens arrows as they join a level when the weapon behind them carries Sniper. empowerShot
 * takes the weapon that ProjectileSourceData reports for the arrow and its living m_19749_ entity,
 * and getLevel reads the enchantment level from it. A level above zero triggers three steps: the
 * arrow's velocity is scaled, its base damage is recomputed, and particles and a sound play on the
 * server level. The whole handler does nothing while the sniper config switch is off.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.ProjectileSourceData;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SniperEvents {
    // Sniper speeds the arrow up and rescales its base damage so the impact damage at the new
    // speed equals the original impact damage plus a flat bonus.
    private static final double SPEED_MULTIPLIER = 1.5D;
    private static final double FLAT_DAMAGE = 4.0D;

    private SniperEvents() {
    }

    /**
     * LOW priority runs this after listeners of normal and higher priority have seen the arrow
     * join.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void empowerShot(EntityJoinLevelEvent event) {
        if (!Config.isEnabled("sniper")) {
            return;
        }

        // Nothing happens when the level's f_46443_ flag is set or when the joining entity is not
        // an AbstractArrow.
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof AbstractArrow arrow)) {
            return;
        }

        if (!(arrow.m_19749_() instanceof LivingEntity owner)) {
            return;
        }

        // A level of 0 covers both a weapon that is not bow-like and a bow-like weapon without
        // Sniper.
        int level = getLevel(ProjectileSourceData.weapon(arrow, owner, ProjectileSourceData.Family.BOW_LIKE));
        if (level == 0) {
            return;
        }

        Vec3 velocity = arrow.m_20184_();
        double originalSpeed = velocity.m_82553_();
        // A near-zero speed is skipped because newSpeed becomes the divisor below, and a tiny
        // divisor would give a huge base damage.
        if (originalSpeed < 0.05D) {
            return;
        }

        // Example: base damage 2 at speed 3 gives impact 6. New speed is 4.5 and the target is 10,
        // so the new base is 10 / 4.5 ≈ 2.22, and 2.22 × 4.5 = 10.
        double originalImpactDamage = arrow.m_36789_() * originalSpeed;
        double newSpeed = originalSpeed * SPEED_MULTIPLIER;
        double speedDamage = originalImpactDamage + FLAT_DAMAGE;

        arrow.m_20256_(velocity.m_82490_(SPEED_MULTIPLIER));
        arrow.m_36781_(speedDamage / newSpeed);
        arrow.f_19812_ = true;

        if (event.getLevel() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(
                    ParticleTypes.f_123797_,
                    arrow.m_20185_(),
                    arrow.m_20186_(),
                    arrow.m_20189_(),
                    12,
                    0.12D,
                    0.12D,
                    0.12D,
                    0.05D
            );
            serverLevel.m_5594_(
                    null,
                    owner.m_20183_(),
                    SoundEvents.f_11847_,
                    SoundSource.PLAYERS,
                    0.45F,
                    1.55F
            );
        }
    }

    /**
     * Returns 0 for any stack WeaponCompatibility does not class as bow-like, so no enchantment
     * lookup is made for other weapons.
     */
    private static int getLevel(ItemStack stack) {
        if (!WeaponCompatibility.isBowLike(stack)) {
            return 0;
        }

        return EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.SNIPER.get(), stack);
    }
}
