/*
 * Client-only handlers for two turtle-helmet enchantments worn by the local player. Each reads its
 * level through TurtleHelmetEvents.headLevel and does nothing at level zero or below. Aquanaut
 * applies a movement boost at tick end while the player steers, and Kelpsite widens water fog.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.event.TurtleHelmetEvents;
import com.norlalia.enchantaporeum.registry.TurtleHelmetEnchantments;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
    modid = "enchantaporeum",
    value = Dist.CLIENT,
    bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class TurtleHelmetClientEvents {
    private TurtleHelmetClientEvents() {
    }

    @SubscribeEvent
    public static void localAquanautMovement(TickEvent.PlayerTickEvent event) {
        // Player ticks fire in both START and END phases, so filtering to END applies the boost
        // once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && event.player == mc.f_91074_ && mc.f_91074_.m_20072_()) {
            int level = TurtleHelmetEvents.headLevel(mc.f_91074_, TurtleHelmetEnchantments.AQUANAUT);
            // Only boost while the player is actively steering
            if (level > 0 && Math.abs(mc.f_91074_.f_20900_) + Math.abs(mc.f_91074_.f_20902_) > 0.02f) {
                TurtleHelmetEvents.applyAquanautMovement(mc.f_91074_, level);
            }
        }
    }

    @SubscribeEvent
    public static void waterFog(ViewportEvent.RenderFog event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || event.getCamera().m_90592_() != mc.f_91074_ || event.getType() != FogType.WATER) return;
        int level = TurtleHelmetEvents.headLevel(mc.f_91074_, TurtleHelmetEnchantments.KELPSITE);
        if (level <= 0) return;
        // Taking the minimum only ever pulls the near plane down to -4, never raises it.
        event.setNearPlaneDistance(Math.min(event.getNearPlaneDistance(), -4.0f));
        // Level 1 gives 54, level 2 gives 80, and level 3 or higher is capped at 106. The max
        // keeps any larger existing distance.
        event.setFarPlaneDistance(Math.max(event.getFarPlaneDistance(), 28.0f + Math.min(3, level) * 26.0f));
        // Forge applies the changed fog distances only when this event is canceled.
        event.setCanceled(true);
    }
}
