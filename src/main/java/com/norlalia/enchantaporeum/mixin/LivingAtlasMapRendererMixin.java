/*
 * Adds Living Atlas drawing to MapRenderer.render, after the game has drawn the map. Live terrain
 * goes first and markers second, so the markers sit above it.
 */
package com.norlalia.enchantaporeum.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.norlalia.enchantaporeum.client.LivingAtlasMapRenderer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws the Living Atlas live terrain, then its markers, over each map the game has just drawn.
 */
@Mixin(targets = "net.minecraft.client.gui.MapRenderer")
public abstract class LivingAtlasMapRendererMixin {
    /**
     * TAIL runs after vanilla's own drawing, so these layers land on top of the map.
     */
    @Inject(method = "render", at = @At("TAIL"))
    private void enchantaporeum$drawLiveAtlas(PoseStack poseStack, MultiBufferSource buffers, int mapId,
                                              MapItemSavedData data, boolean active, int packedLight, CallbackInfo ci) {
        LivingAtlasMapRenderer.renderLiveTerrain(poseStack, buffers, data, packedLight);
        // Drawn after the terrain so the terrain cannot cover the markers.
        LivingAtlasMapRenderer.renderLiveMarkers(poseStack, buffers, data, packedLight);
    }
}
