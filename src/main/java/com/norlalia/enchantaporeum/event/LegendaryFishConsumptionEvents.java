/*
 * Reacts when a server-side player finishes using an item that LegendaryFishTrophy recognises as a
 * legendary fish. It turns the stack's visual scale into a tier from 0 to 2 and a duration in
 * ticks. The tier raises the amount passed to m_5634_, the amplifier of most effects, the particle
 * count and the sound pitch. The stored medium picks one of four effect groups. Other entities and
 * other items return at once.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.fishing.LegendaryFishTrophy;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LegendaryFishConsumptionEvents {
    private LegendaryFishConsumptionEvents() {
    }

    @SubscribeEvent
    public static void eat(LivingEntityUseItemEvent.Finish event) {
        ItemStack stack = event.getItem();
        // The pattern variable limits this to server players and also gives the typed reference
        // used below.
        if (!(event.getEntity() instanceof ServerPlayer player) || !LegendaryFishTrophy.isLegendaryFish(stack)) {
            return;
        }
        float scale = LegendaryFishTrophy.visualScale(stack);
        // Tier thresholds: a scale of 14 or more gives 2, 4.5 up to 14 gives 1, and anything lower
        // gives 0. For example, scale 10 gives tier 1.
        int level = scale >= 14.0F ? 2 : scale >= 4.5F ? 1 : 0;
        // The duration is 1200 ticks plus 90 per unit of scale, passed with 1200 and 4800 as
        // limits. Scale 10 gives 1200 + 900 = 2100, and the half-length effects then last 1050.
        int duration = Mth.m_14045_(1200 + Math.round(scale * 90.0F), 1200, 4800);

        // The amount is 6, 9 or 12 for tiers 0, 1 and 2.
        player.m_5634_(6.0F + 3.0F * level);
        // Each MobEffectInstance takes the effect, duration and amplifier, then ambient false and
        // particles and icon shown true.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, duration / 2, level, false, true, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19621_, duration, level, false, true, true));
        // Any medium other than lava, snow or void takes the default group, including the "water"
        // that the test command writes.
        switch (LegendaryFishTrophy.medium(stack)) {
            case "lava" -> {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, duration, 0, false, true, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, duration / 2, level, false, true, true));
            }
            case "snow" -> {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, duration / 2, level, false, true, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19598_, duration, level, false, true, true));
            }
            case "void" -> {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, duration, 0, false, true, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, duration, 0, false, true, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, duration / 2, level, false, true, true));
            }
            default -> {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19608_, duration, 0, false, true, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19593_, duration / 2, level, false, true, true));
            }
        }
        // The count is 42 plus 18 per tier (42, 60 or 78), centred one block above the player's
        // position.
        player.m_284548_().m_8767_(ParticleTypes.f_123767_, player.m_20185_(), player.m_20186_() + 1.0,
                player.m_20189_(), 42 + level * 18, 0.65, 0.9, 0.65, 0.12);
        // Pitch rises 0.1 per tier: 0.72, 0.82 or 0.92.
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12513_, SoundSource.PLAYERS, 1.0F, 0.72F + level * 0.1F);
        player.m_5661_(Component.m_237113_("The legend passes into your blood.")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
    }
}
