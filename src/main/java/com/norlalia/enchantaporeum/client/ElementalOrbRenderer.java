/*
 * Draws an ElementalOrbEntity as a spinning, pulsing item model. Each frame it derives a pulse
 * from the entity's age and id, and three rotation rates from its age, id and element. It applies
 * these, with a per-element size factor, inside an m_85836_/m_85849_ pair. It then passes the item
 * from m_7846_ to the item renderer and calls the base renderer after that pair closes.
 */
package com.norlalia.enchantaporeum.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.norlalia.enchantaporeum.entity.ElementalOrbEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;

public final class ElementalOrbRenderer extends EntityRenderer<ElementalOrbEntity> {
    public ElementalOrbRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.08F;
    }

    @Override
    public void m_7392_(ElementalOrbEntity entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        poseStack.m_85836_();
        // Adding partialTick to the whole-tick counter f_19797_ keeps age continuous between
        // ticks, so the spin and pulse advance every frame rather than in tick steps.
        float age = entity.f_19797_ + partialTick;
        // The pulse swings between 0.92 and 1.12, and the id term offsets its phase so orbs of the
        // same age do not pulse in step.
        float pulse = 1.02F + (float) Math.sin(age * 0.35F + entity.m_19879_()) * 0.10F;
        // Even ids take one spin direction and odd ids the other, and the third axis always turns
        // opposite to the first.
        float spinSign = (entity.m_19879_() & 1) == 0 ? 1.0F : -1.0F;
        // Rates grow with the element number: for element 7 this axis turns 12 + 7 % 5 = 14
        // degrees per tick, the next 7 + 3 = 10 and the last 3 + 1 = 4.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(age * (12.0F + entity.element() % 5) * spinSign));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(age * (7.0F + entity.element() % 4)));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(age * (3.0F + entity.element() % 3) * -spinSign));
        // Elements 2, 8, 10 and 12 draw 12% larger and 14 draws 8% smaller, so at peak pulse an
        // element-2 orb reaches 1.12 × 1.12 ≈ 1.25.
        float elementScale = switch (entity.element()) {
            case 2, 8, 10, 12 -> 1.12F;
            case 14 -> 0.92F;
            default -> 1.0F;
        };
        float scale = pulse * elementScale;
        poseStack.m_85841_(scale, scale, scale);
        // Render at full brightness
        Minecraft.m_91087_()
                .m_91291_()
                .m_269128_(entity.m_7846_(), ItemDisplayContext.GUI, 15728880, OverlayTexture.f_118083_, poseStack, buffers, entity.m_9236_(), entity.m_19879_());
        poseStack.m_85849_();
        // The base call comes after m_85849_, so the spin and scale applied above are not carried
        // into it.
        super.m_7392_(entity, yaw, partialTick, poseStack, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(ElementalOrbEntity entity) {
        return InventoryMenu.f_39692_;
    }
}
