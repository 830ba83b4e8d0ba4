/*
 * Cuts damage of one damage type taken by an entity whose checked item is a shield carrying shock
 * absorption, when m_21254_ holds for that entity.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ShockAbsorptionEvents {
    /**
     * Fraction removed per level: level 2 turns 10 damage into 10 × 0.40 = 4, and level 3 turns it
     * into 1.5.
     */
    private static final float[] DAMAGE_REDUCTION = {0.0F, 0.35F, 0.60F, 0.85F};

    private ShockAbsorptionEvents() {
    }

    @SubscribeEvent
    public static void reduceLightningDamage(LivingHurtEvent event) {
        if (!Config.isEnabled("shock_absorption")) {
            return;
        }
        LivingEntity entity = event.getEntity();
        ItemStack shield = entity.m_21211_();
        if (!event.getSource().m_276093_(DamageTypes.f_268450_) || !entity.m_21254_()
                || !WeaponCompatibility.isShield(shield)) {
            return;
        }
        // The level must stay within 0..3 to index the four-entry table; 0 leaves the amount
        // unchanged.
        int level = Mth.m_14045_(EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.SHOCK_ABSORPTION.get(), shield), 0, 3);
        if (level > 0) {
            event.setAmount(event.getAmount() * (1.0F - DAMAGE_REDUCTION[level]));
        }
    }
}
