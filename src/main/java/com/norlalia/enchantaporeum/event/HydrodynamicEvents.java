/*
 * Keeps arrows shot from bow-like weapons with the Hydrodynamic enchantment moving through water
 * as if under normal air drag. rememberArrow records qualifying arrows in a static list when they
 * join a level. counterWaterDrag rescales the velocity of each tracked arrow at the end of every
 * server tick, and unload drops the arrows of a level that is unloading. The record and tick
 * handlers do nothing while the hydrodynamic config entry is disabled, and the list is the only
 * state the handlers share.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.ProjectileSourceData;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HydrodynamicEvents {
    private static final double WATER_DRAG = 0.60D;
    private static final double NORMAL_ARROW_DRAG = 0.99D;
    private static final double GRAVITY = 0.05D;
    /**
     * Holds each arrow from its join event until it is removed, fails m_6084_(), or its level
     * unloads.
     */
    private static final List<AbstractArrow> HYDRODYNAMIC_ARROWS = new ArrayList<>();

    private HydrodynamicEvents() {}

    @SubscribeEvent
    public static void rememberArrow(EntityJoinLevelEvent event) {
        if (!Config.isEnabled("hydrodynamic")) return;
        // Skips when the level's f_46443_ flag is set, when the entity is not an AbstractArrow, or
        // when its m_19749_() result is not a LivingEntity, because the weapon lookup needs that
        // owner.
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof AbstractArrow arrow) || !(arrow.m_19749_() instanceof LivingEntity owner)) return;
        // The enchantment level is read once, from the weapon that ProjectileSourceData reports
        // for the owner, and is never checked again for that arrow.
        int level = getLevel(ProjectileSourceData.weapon(arrow, owner, ProjectileSourceData.Family.BOW_LIKE));
        if (level > 0) HYDRODYNAMIC_ARROWS.add(arrow);
    }

    @SubscribeEvent
    public static void counterWaterDrag(TickEvent.ServerTickEvent event) {
        if (!Config.isEnabled("hydrodynamic")) return;
        // Only the END phase runs, so the correction is applied once per server tick.
        if (event.phase != TickEvent.Phase.END) return;

        Iterator<AbstractArrow> iterator = HYDRODYNAMIC_ARROWS.iterator();
        while (iterator.hasNext()) {
            AbstractArrow arrow = iterator.next();
            // Removal goes through the iterator so that pruning does not break the loop in
            // progress.
            if (arrow.m_213877_() || !arrow.m_6084_()) {
                iterator.remove();
                continue;
            }

            // Arrows out of water, or ones that RecallEvents reports as returning, stay in the
            // list but are left alone this tick.
            if (!arrow.m_20069_() || RecallEvents.isReturning(arrow)) continue;
            // Arrows that did not move this tick are lodged in a block and get no correction.
            if (arrow.m_20185_() == arrow.f_19854_ && arrow.m_20186_() == arrow.f_19855_ && arrow.m_20189_() == arrow.f_19856_) continue;

            Vec3 velocity = arrow.m_20184_();
            // Scale the velocity so water drag acts like normal air drag
            double dragCorrection = WATER_DRAG > 0.0D ? NORMAL_ARROW_DRAG / WATER_DRAG : 0.0D;
            // Gravity is added back before scaling and subtracted after, so it is not multiplied.
            // A y speed of -0.2 becomes (-0.2 + 0.05) * 1.65 - 0.05 = -0.2975, while arrows whose
            // m_20068_() is true are scaled directly.
            double correctedY = arrow.m_20068_()
                    ? velocity.f_82480_ * dragCorrection
                    : (velocity.f_82480_ + GRAVITY) * dragCorrection - GRAVITY;
            arrow.m_20334_(velocity.f_82479_ * dragCorrection, correctedY, velocity.f_82481_ * dragCorrection);
            arrow.f_19812_ = true;
        }
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        // Runs even with the feature disabled, so arrows recorded earlier do not outlive their
        // level in the list.
        HYDRODYNAMIC_ARROWS.removeIf(arrow -> arrow.m_9236_() == event.getLevel());
    }

    /**
     * Returns 0 for stacks that WeaponCompatibility does not treat as bow-like, so arrows from any
     * other weapon are never recorded.
     */
    private static int getLevel(ItemStack stack) {
        if (!WeaponCompatibility.isBowLike(stack)) return 0;
        return EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.HYDRODYNAMIC.get(), stack);
    }
}
