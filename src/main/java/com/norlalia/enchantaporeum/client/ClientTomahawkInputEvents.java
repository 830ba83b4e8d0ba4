/*
 * Sends a tomahawk recall request to the server whenever the use key is pressed without a
 * tomahawk-enchanted item in hand.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.network.ModNetwork;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientTomahawkInputEvents {
    private ClientTomahawkInputEvents() {
    }

    @SubscribeEvent
    public static void use(InputEvent.InteractionKeyMappingTriggered event) {
        // Only use-item presses matter; attack and pick-block presses return at once.
        if (!event.isUseItem()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // With no local player there are no stacks to check.
        if (minecraft.f_91074_ == null) {
            return;
        }

        // If either checked stack has the enchantment at level 1 or more, the press counts as
        // starting a throw and no recall is sent; the event is never cancelled, so normal use
        // still goes ahead.
        boolean initiatingThrow = EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.TOMAHAWK.get(), minecraft.f_91074_.m_21205_()) > 0
                || EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.TOMAHAWK.get(), minecraft.f_91074_.m_21206_()) > 0;

        if (!initiatingThrow) {
            ModNetwork.sendRecallTomahawk();
        }
    }
}
