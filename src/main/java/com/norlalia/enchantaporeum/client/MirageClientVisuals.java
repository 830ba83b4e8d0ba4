/*
 * Draws fading copies of a player behind them on the client. start() records a time window and a
 * clamped level per entity id in the shared ACTIVE map. addLayers attaches a MirageLayer to every
 * player skin renderer. Each frame the layer looks up its player's entry and yields to
 * SecondSelfClientVisuals. It drops the entry once world time passes its end, or else draws the
 * model several more times with offsets and lower alpha.
 */
package com.norlalia.enchantaporeum.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-only renderer for trailing translucent copies of a player. */
@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class MirageClientVisuals {
    /**
     * Entries leave this map only through a non-positive duration in start() or an expired entry
     * met during rendering.
     */
    private static final Map<Integer, Mirage> ACTIVE = new HashMap<>();
    private record Mirage(long start, long until, int level) {}

    private MirageClientVisuals() {}

    /** Starts a mirage on the given entity; a non-positive duration clears it. */
    public static void start(int entityId, int level, int durationTicks) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Without a loaded level nothing is recorded or cleared.
        if (minecraft.f_91073_ == null) return;
        if (durationTicks <= 0) { ACTIVE.remove(entityId); return; }
        // Times are world ticks. The level is clamped to 1..3, so 0 becomes 1 and 5 becomes 3.
        long now = minecraft.f_91073_.m_46467_(); ACTIVE.put(entityId, new Mirage(now, now + durationTicks, Math.max(1, Math.min(3, level))));
    }

    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        for (String skin : event.getSkins()) {
            PlayerRenderer renderer = (PlayerRenderer) event.getPlayerSkin(skin);
            if (renderer != null) renderer.m_115326_(new MirageLayer(renderer));
        }
    }

    private static final class MirageLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        private MirageLayer(PlayerRenderer renderer) { super(renderer); }
        @Override
        public void m_6494_(PoseStack pose, net.minecraft.client.renderer.MultiBufferSource buffers, int light, AbstractClientPlayer player, float limbSwing, float limbSwingAmount, float partialTick, float age, float headYaw, float headPitch) {
            Minecraft minecraft = Minecraft.m_91087_(); if (minecraft.f_91073_ == null || player.m_20145_()) return;
            Mirage state = ACTIVE.get(player.m_19879_()); if (state == null) return;
            // A SecondSelf effect hides the mirage but keeps its entry, so it can reappear
            // afterwards.
            if (SecondSelfClientVisuals.isActive(player.m_19879_())) return;
            long now = minecraft.f_91073_.m_46467_(); if (now > state.until) { ACTIVE.remove(player.m_19879_()); return; }
            // The fraction of the window used, clamped to 0..1. With start 100, until 200 and now
            // 150 it is 0.5, giving alpha 0.10 + 0.5 × 0.18 = 0.19. The divisor is at least 1.
            float progress = Math.max(0F, Math.min(1F, (now - state.start + partialTick) / Math.max(1F, state.until - state.start)));
            // The ghost count runs from 3 at level 1 to 5 at level 3.
            float alpha = 0.10F + (1F - progress) * 0.18F; int ghosts = 2 + state.level; PlayerModel<AbstractClientPlayer> model = m_117386_();
            VertexConsumer vertices = buffers.m_6299_(RenderType.m_110473_(player.m_108560_())); int overlay = LivingEntityRenderer.m_115338_(player, 0F);
            // Each ghost trails further behind, sways sideways and fades out.
            for (int i = 0; i < ghosts; i++) {
                float phase = age * 0.23F + i * 1.73F;
                double side = Math.sin(phase) * (0.16D + state.level * 0.045D) * (1D + i * 0.12D);
                // The distance behind grows with index and level. At level 2 the ghost with index
                // 1 sits 0.24 + 0.176 = 0.416 back.
                double behind = 0.24D + i * (0.14D + state.level * 0.018D);
                double rise = Math.sin(phase * 0.71F) * 0.025D;
                // At level 1 (3 ghosts, divisor 5) the first ghost keeps full alpha and the third
                // keeps 60 percent.
                float fade = alpha * (1F - (float)i / (ghosts + 2));
                pose.m_85836_(); pose.m_85837_(side, rise, behind); model.m_7695_(pose, vertices, light, overlay, 0.84F, 0.92F, 1F, fade); pose.m_85849_();
            }
        }
    }
}
