/*
 * Fades player models by lowering the shader alpha just before a player renders and restoring full
 * opacity right after. Both handlers derive the fade from camouflageRank, and post resets the
 * colour only when that rank is above zero. pre runs at LOWEST priority, so the alpha is set after
 * every other Pre handler has run.
 */
package com.norlalia.enchantaporeum.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.norlalia.enchantaporeum.event.ChainmailCombatEvents;
import com.norlalia.enchantaporeum.registry.ChainmailArmorEnchantments;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ChainmailCamouflageRenderEvents {
    private ChainmailCamouflageRenderEvents() {}

    /**
     * The rank is 3 whenever greycloak is active, whatever m_6047_ returns. Otherwise it is 0
     * unless m_6047_ is true, and then it is the worn CAMOUFLAGE level.
     */
    public static int camouflageRank(Player player) {
        if (ChainmailCombatEvents.greycloakActive(player)) return 3;
        if (!player.m_6047_()) return 0;
        return ChainmailCombatEvents.armorLevel(player, ChainmailArmorEnchantments.CAMOUFLAGE);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void pre(RenderLivingEvent.Pre<?, ?> event) {
        if (!(event.getEntity() instanceof Player player)) return;
        int level = camouflageRank(player);
        if (level <= 0) return;
        // Rank 1 gives 0.78 and rank 2 gives 0.66. Rank 3 and any higher rank fall to the default
        // of 0.55.
        float alpha = switch (level) {
            case 1 -> 0.78f;
            case 2 -> 0.66f;
            default -> 0.55f;
        };
        RenderSystem.setShaderColor(1f, 1f, 1f, alpha);
    }

    @SubscribeEvent
    public static void post(RenderLivingEvent.Post<?, ?> event) {
        if (event.getEntity() instanceof Player player
                && camouflageRank(player) > 0) {
            // Without this reset, everything drawn after the player would keep the faded alpha.
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }
    }
}
