package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's ItemInHandRenderer: draws held items through the item renderer (draws nothing here). */
public class ItemInHandRenderer {
    private final ItemRenderer itemRenderer;

    public ItemInHandRenderer(Minecraft minecraft, ItemRenderer itemRenderer) {
        this.itemRenderer = itemRenderer;
    }

    public void m_269530_(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose,
                          MultiBufferSource buffers, int packedLight) {
        if (!stack.m_41619_()) {
            // Minecraft passes the entity and leftHand on to the item renderer, while this stub
            // drops both.
            itemRenderer.m_269128_(stack, context, packedLight, 0, pose, buffers, entity.m_9236_(), entity.m_19879_());
        }
    }
}
