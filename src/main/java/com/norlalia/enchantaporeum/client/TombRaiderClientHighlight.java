/*
 * Keeps a client-side set of block positions and draws a pulsing outline box around each one after
 * translucent blocks render. set adds or removes a position, and render draws the whole set each
 * frame. unload empties the set when the current level unloads, so positions do not carry into the
 * next level.
 */
package com.norlalia.enchantaporeum.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TombRaiderClientHighlight {
    /**
     * Positions are stored as the long from m_121878_() and turned back with BlockPos.m_122022_
     * when drawn; adding a position twice keeps one entry.
     */
    private static final Set<Long> HIGHLIGHTED = new HashSet<>();

    private TombRaiderClientHighlight() {
    }

    public static void set(BlockPos pos, boolean active) {
        if (active) {
            HIGHLIGHTED.add(pos.m_121878_());
        } else {
            HIGHLIGHTED.remove(pos.m_121878_());
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Drawing happens at one stage only, and nothing is fetched when the set is empty.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS || HIGHLIGHTED.isEmpty()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }

        PoseStack pose = event.getPoseStack();
        Vec3 camera = event.getCamera().m_90583_();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        VertexConsumer lines = buffers.m_6299_(RenderType.m_110504_());
        // pulse swings between 0 and 1 from the level's m_46467_() value plus partialTick. It
        // widens each box by 0.035 to 0.053 and moves the second color argument from 0.72 to 0.90.
        float pulse = (float) (Math.sin((minecraft.f_91073_.m_46467_() + event.getPartialTick()) * 0.22D) * 0.5D + 0.5D);
        pose.m_85836_();
        // The negated camera position is applied once for the whole loop, so each AABB can be
        // built straight from its block position.
        pose.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        for (long packed : HIGHLIGHTED) {
            BlockPos pos = BlockPos.m_122022_(packed);
            // Shifting x and z right by 4 floors them to units of 16, so x = 35 gives 2 and x = -1
            // gives -1. Positions failing m_7232_ are skipped but stay in the set.
            if (!minecraft.f_91073_.m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4)) {
                continue;
            }

            AABB box = new AABB(pos).m_82400_(0.035D + pulse * 0.018D);
            LevelRenderer.m_109646_(pose, lines, box, 1.0F, 0.72F + pulse * 0.18F, 0.12F, 0.9F);
        }
        pose.m_85849_();
        buffers.m_109912_(RenderType.m_110504_());
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ != null && event.getLevel() == minecraft.f_91073_) {
            HIGHLIGHTED.clear();
        }
    }
}
