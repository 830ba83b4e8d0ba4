package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;

/** Stand-in for Minecraft's BookModel: the enchanting-table and lectern book; no animation, drawing does nothing. */
public class BookModel {
    private final ModelPart root;

    public BookModel(ModelPart root) {
        this.root = root;
    }

    /**
     * Pages are not posed here, unlike Minecraft's.
     */
    public void m_102292_(float time, float rightPageFlip, float leftPageFlip, float open) { }

    public void m_102316_(PoseStack pose, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a) {
        root.m_104306_(pose, consumer, light, overlay, r, g, b, a);
    }
}
