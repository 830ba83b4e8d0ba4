/*
 * Mutes client sounds that play near any of a set of field positions sent by the server. update
 * replaces the whole list, playSound cancels a sound by setting it to null when it is within 16
 * blocks of any position, and the tick handler empties the list once no world is loaded.
 */
package com.norlalia.enchantaporeum.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DeadAirClientSounds {
    private static List<BlockPos> fields = List.of();

    private DeadAirClientSounds() {
    }

    public static void update(List<BlockPos> positions) {
        // List.copyOf makes an immutable snapshot and throws on a null element.
        fields = List.copyOf(positions);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void playSound(PlaySoundEvent event) {
        SoundInstance sound = event.getSound();
        // Returning early on an empty list means the common case costs no distance checks.
        if (sound == null || sound.m_7796_() || fields.isEmpty()) {
            return;
        }

        // Silence any positioned sound within 16 blocks of a field.
        double radiusSqr = 16.0D * 16.0D;
        for (BlockPos pos : fields) {
            // Distances are measured to block centres; e.g. a field at (0, 64, 0) mutes a sound at
            // (16.5, 64.5, 0.5), exactly 16 away, because the test is inclusive.
            double dx = pos.m_123341_() + 0.5D - sound.m_7772_();
            double dy = pos.m_123342_() + 0.5D - sound.m_7780_();
            double dz = pos.m_123343_() + 0.5D - sound.m_7778_();

            if (dx * dx + dy * dy + dz * dz <= radiusSqr) {
                event.setSound(null);
                return;
            }
        }
    }

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.END && Minecraft.m_91087_().f_91073_ == null) {
            fields = List.of();
        }
    }
}
