/*
 * Renders arrows whose m_7770_ text starts with MARKER after entities are drawn, scaling each by
 * how far it has flown. The numeric suffix of that text picks a level from 1 to 3, which indexes
 * the growth rate and the scale cap. FLIGHTS keeps per-arrow flight distance across frames, keyed
 * by m_19879_. After each pass it is pruned to the arrows seen in that pass.
 */
package com.norlalia.enchantaporeum.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class GrowthArrowRenderer {
    private static final String MARKER = "enchantaporeum_growth_";
    /**
     * Both arrays are indexed by level, which is clamped to 1..3, so index 0 is never read. At
     * level 2 the scale is 1 + 0.015 per block and reaches its 2.5 cap after 100 blocks.
     */
    private static final double[] GROWTH_PER_BLOCK = {0.0, 0.01, 0.015, 0.02};
    private static final double[] MAX_SCALE = {1.0, 2.0, 2.5, 3.0};
    /**
     * Lives across frames and is read and written only by renderGrowthArrows.
     */
    private static final Map<Integer, FlightVisual> FLIGHTS = new HashMap<>();

    private GrowthArrowRenderer() {}

    @SubscribeEvent
    public static void renderGrowthArrows(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) return;

        PoseStack poseStack = event.getPoseStack();
        EntityRenderDispatcher dispatcher = minecraft.m_91290_();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        Vec3 camera = event.getCamera().m_90583_();
        float partialTick = event.getPartialTick();
        Set<Integer> visible = new HashSet<>();

        for (Entity entity : minecraft.f_91073_.m_104735_()) {
            if (!(entity instanceof AbstractArrow arrow) || arrow.m_7770_() == null) continue;
            String name = arrow.m_7770_().getString();
            if (!name.startsWith(MARKER)) continue;

            int level;
            // The suffix is parsed and clamped, so "_7" becomes 3 and "_0" becomes 1. A
            // non-numeric suffix skips the arrow entirely.
            try { level = Mth.m_14045_(Integer.parseInt(name.substring(MARKER.length())), 1, 3); }
            catch (NumberFormatException ignored) { continue; }

            visible.add(arrow.m_19879_());
            FlightVisual flight = FLIGHTS.computeIfAbsent(arrow.m_19879_(), id -> new FlightVisual(arrow.m_20182_(), arrow.f_19797_));
            // Distance is added only when f_19797_ has changed, so several frames within one tick
            // do not count the same step again.
            if (flight.lastTick != arrow.f_19797_) {
                flight.distance += flight.lastPosition.m_82554_(arrow.m_20182_());
                flight.lastPosition = arrow.m_20182_();
                flight.lastTick = arrow.f_19797_;
            }
            // At level 1, an arrow that has flown 50 blocks is drawn at 1 + 50 * 0.01 = 1.5, and
            // from 100 blocks on it stays at the 2.0 cap.
            float scale = (float) Math.min(MAX_SCALE[level], 1.0D + flight.distance * GROWTH_PER_BLOCK[level]);
            // Position is interpolated by partialTick between the previous and current
            // coordinates, then taken relative to the camera.
            double x = Mth.m_14139_(partialTick, arrow.f_19790_, arrow.m_20185_()) - camera.f_82479_;
            double y = Mth.m_14139_(partialTick, arrow.f_19791_, arrow.m_20186_()) - camera.f_82480_;
            double z = Mth.m_14139_(partialTick, arrow.f_19792_, arrow.m_20189_()) - camera.f_82481_;
            // Pushing and popping keeps this arrow's translation and scale from carrying over to
            // the next one.
            poseStack.m_85836_();
            poseStack.m_85837_(x, y, z);
            poseStack.m_85841_(scale, scale, scale);
            dispatcher.m_114384_(arrow, 0.0D, 0.0D, 0.0D, arrow.m_146908_(), partialTick, poseStack, buffers, dispatcher.m_114394_(arrow, partialTick));
            poseStack.m_85849_();
        }
        // Drops flights for arrows not iterated in this pass, so an arrow that reappears starts
        // again from scale 1.
        FLIGHTS.keySet().removeIf(id -> !visible.contains(id));
        buffers.m_109911_();
    }

    /**
     * Per-arrow record of the last sampled position and tick, plus the total distance summed from
     * them.
     */
    private static final class FlightVisual {
        private Vec3 lastPosition;
        private int lastTick;
        private double distance;

        private FlightVisual(Vec3 position, int tick) {
            this.lastPosition = position;
            this.lastTick = tick;
        }
    }
}
