/*
 * Turns the attack input into a throw of the carried entity whenever PickUpEvents.clientCanThrow
 * accepts the local player. The normal attack is cancelled and ModNetwork.throwCarriedEntity is
 * called in its place.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.event.PickUpEvents;
import com.norlalia.enchantaporeum.network.ModNetwork;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class PickUpInputEvents {

    private PickUpInputEvents() {
    }

    /**
     * The highest priority lets this handler cancel the input before listeners with lower priority
     * receive it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Non-attack inputs, a missing local player or a refused throw all fall through to normal
        // input handling.
        if (!event.isAttack() || minecraft.f_91074_ == null || !PickUpEvents.clientCanThrow(minecraft.f_91074_)) {
            return;
        }
        // Cancelling stops the regular attack, while the swing flag still plays the arm swing for
        // the throw.
        event.setCanceled(true);
        event.setSwingHand(true);
        ModNetwork.throwCarriedEntity();
    }
}
