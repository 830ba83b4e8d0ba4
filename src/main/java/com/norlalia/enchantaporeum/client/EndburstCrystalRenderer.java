/*
 * Reuses the vanilla end crystal renderer for EndburstCrystalEntity and scales the whole model by
 * its rank, inside an m_85836_/m_85849_ pair that wraps the super call.
 */
package com.norlalia.enchantaporeum.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.norlalia.enchantaporeum.entity.EndburstCrystalEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EndCrystalRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;

public final class EndburstCrystalRenderer extends EndCrystalRenderer {
    public EndburstCrystalRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 1.0F;
    }

    @Override
    public void m_7392_(EndCrystal crystal, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        // A plain EndCrystal counts as rank 1, which gives a scale of exactly 1.0, the unscaled
        // vanilla size.
        int rank = crystal instanceof EndburstCrystalEntity burst ? burst.rank() : 1;
        // Each rank adds 0.28, so rank 2 gives 1.28 and rank 3 gives 1.56.
        float scale = 0.72F + rank * 0.28F;
        pose.m_85836_();
        pose.m_85841_(scale, scale, scale);
        super.m_7392_(crystal, yaw, partialTick, pose, buffers, light);
        pose.m_85849_();
    }
}
