package net.minecraft.client.resources.model;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.Function;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's Material: a texture in an atlas. */
public record Material(ResourceLocation atlasLocation, ResourceLocation texture) {
    /**
     * Returned unwrapped; Minecraft remaps its UVs onto the sprite.
     */
    public VertexConsumer m_119194_(MultiBufferSource buffers, Function<ResourceLocation, RenderType> renderType) {
        return buffers.m_6299_(renderType.apply(atlasLocation));
    }
}
