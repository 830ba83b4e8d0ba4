/*
 * Rotates rendered players and the local camera through a timed spin for each entity id recorded
 * by start. ACTIVE maps an entity id to a Spin holding its start tick, turn count and duration.
 * degreesFor turns elapsed ticks plus the partial tick into an angle, and both render hooks add
 * that angle to the pose or the camera. Every entry point first prunes stale entries through
 * cleanup, and degreesFor also drops an entry once elapsed time leaves 0..durationTicks.
 */
package com.norlalia.enchantaporeum.client;

import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WhirlwindClientSpin {
    /**
     * Keyed by entity id, so a second start for the same entity replaces the running spin and
     * restarts it from the current tick.
     */
    private static final Map<Integer, Spin> ACTIVE = new HashMap<>();

    private WhirlwindClientSpin() {}

    public static void start(int entityId, int spins, int durationTicks) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }

        // Spins and duration are clamped to at least 1, which keeps the division in degreesFor
        // away from zero; start(id, 0, 0) still yields one full turn over one tick.
        ACTIVE.put(entityId, new Spin(minecraft.f_91073_.m_46467_(), Math.max(1, spins), Math.max(1, durationTicks)));
    }

    public static boolean isSpinning(int entityId) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return false;
        }

        cleanup(minecraft.f_91073_.m_46467_());
        // Uses m_91296_ as the partial tick, so the answer matches the angle degreesFor would give
        // this frame.
        return degreesFor(entityId, minecraft.m_91296_()) != null;
    }

    @SubscribeEvent
    public static void renderPlayer(RenderPlayerEvent.Pre event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }

        cleanup(minecraft.f_91073_.m_46467_());
        Float degrees = degreesFor(event.getEntity().m_19879_(), event.getPartialTick());
        if (degrees == null) {
            return;
        }

        event.getPoseStack().m_252781_(Axis.f_252436_.m_252977_(degrees));
    }

    @SubscribeEvent
    public static void spinCamera(ViewportEvent.ComputeCameraAngles event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return;
        }
        // Skips the camera change unless m_92176_().m_90612_() holds; the player model spin in
        // renderPlayer is not gated this way.
        if (!minecraft.f_91066_.m_92176_().m_90612_()) {
            return;
        }

        cleanup(minecraft.f_91073_.m_46467_());
        Float degrees = degreesFor(minecraft.f_91074_.m_19879_(), (float)event.getPartialTick());
        if (degrees == null) {
            return;
        }

        event.setYaw(event.getYaw() + degrees);
        // Roll gets a sine wobble of at most 3.5 degrees: at 90 degrees of spin roll grows by 3.5,
        // at 180 it is back to 0.
        event.setRoll(event.getRoll() + (float)Math.sin(Math.toRadians(degrees)) * 3.5F);
    }

    private static Float degreesFor(int entityId, float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return null;
        }

        Spin spin = ACTIVE.get(entityId);
        if (spin == null) {
            return null;
        }

        // Example: start tick 100, current tick 110, partial tick 0.5 and duration 20 give elapsed
        // 10.5, inside the window.
        float elapsed = minecraft.f_91073_.m_46467_() - spin.startTick + partialTick;
        if (elapsed < 0.0F || elapsed > spin.durationTicks) {
            ACTIVE.remove(entityId);
            return null;
        }

        float progress = elapsed / spin.durationTicks;
        // Continuing the example with 2 spins: progress 0.525 gives 378 degrees; the angle is not
        // wrapped into 0..360.
        return progress * 360.0F * spin.spins;
    }

    private static void cleanup(long now) {
        Iterator<Map.Entry<Integer, Spin>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            Spin spin = iterator.next().getValue();
            // Keeps a two-tick margin past the end, so cleanup never removes an entry earlier than
            // degreesFor itself would once the partial tick is added.
            if (now > spin.startTick + spin.durationTicks + 2L) {
                iterator.remove();
            }
        }
    }

    private record Spin(long startTick, int spins, int durationTicks) {}
}
