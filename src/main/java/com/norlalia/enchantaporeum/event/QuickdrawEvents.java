/*
 * Speeds up bow and crossbow charging for items with Quickdraw, with a flat extra bonus when
 * Codaclysm is present. For crossbows, the start handler resets a per-entity fractional
 * accumulator, and the tick handler adds the bonus each use tick and shortens the remaining
 * duration by its whole part. For bows, the charge is scaled once on release.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.ArrowLooseEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class QuickdrawEvents {
    public static final double SPEED_PER_LEVEL = 0.25;

    private static final double CODACLYSM_SPEED_BONUS = 0.85;

    private static final String CROSSBOW_PROGRESS_TAG =
            "enchantaporeum:quickdraw_crossbow_progress";

    private QuickdrawEvents() {}

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void resetCrossbowProgress(LivingEntityUseItemEvent.Start event) {
        if (!Config.isEnabled("quickdraw")) return;

        if (!WeaponCompatibility.isCrossbow(event.getItem()) ||
                getSpeedBonus(event.getItem()) <= 0) return;

        event.getEntity().getPersistentData()
                .m_128347_(CROSSBOW_PROGRESS_TAG, 0.0);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void accelerateCrossbowLoading(LivingEntityUseItemEvent.Tick event) {
        if (!Config.isEnabled("quickdraw")) return;

        ItemStack crossbow = event.getItem();
        double speedBonus = getSpeedBonus(crossbow);

        if (!WeaponCompatibility.isCrossbow(crossbow) || speedBonus <= 0) return;

        CompoundTag data = event.getEntity().getPersistentData();

        // Carry the fractional part over so partial bonuses add up to whole ticks
        double accumulatedProgress = data.m_128459_(CROSSBOW_PROGRESS_TAG) + speedBonus;
        // For example, level 1 (0.25) removes one tick every fourth tick; level 3 with Codaclysm
        // (1.6) removes 1 tick and carries 0.6, then removes 2 and carries 0.2.
        int extraTicks = Mth.m_14107_(accumulatedProgress);

        data.m_128347_(CROSSBOW_PROGRESS_TAG, accumulatedProgress - extraTicks);
        if (extraTicks > 0) event.setDuration(event.getDuration() - extraTicks);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void accelerateBowDraw(ArrowLooseEvent event) {
        if (!Config.isEnabled("quickdraw")) return;

        double speedBonus = getSpeedBonus(event.getBow());
        if (!WeaponCompatibility.isBow(event.getBow()) || speedBonus <= 0) return;

        // For example, bonus 0.5 turns a charge of 10 into 15.
        double multiplier = 1.0 + speedBonus;
        event.setCharge((int) Math.round(event.getCharge() * multiplier));
    }

    /**
     * Ticks for a full draw from a 20-tick baseline; for example, level 3 without Codaclysm gives
     * 20 / 1.75 = 11.43, rounded up to 12.
     */
    public static int getFullBowDrawTicks(ItemStack bow) {
        return (int) Math.ceil(20.0 / (1.0 + getSpeedBonus(bow)));
    }

    private static double getSpeedBonus(ItemStack stack) {
        // The Codaclysm bonus stacks on top, so a stack with no Quickdraw still gets 0.85.
        double bonus = SPEED_PER_LEVEL * getLevel(stack);

        if (EnchantmentLevels.getItemEnchantmentLevel(
                ModEnchantments.CODACLYSM.get(), stack) > 0) bonus += CODACLYSM_SPEED_BONUS;

        return bonus;
    }

    private static int getLevel(ItemStack stack) {
        // The clamp caps the Quickdraw part at 0.75, whatever level is stored.
        return Mth.m_14045_(
                EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.QUICKDRAW.get(), stack),
                0,
                3
        );
    }
}
