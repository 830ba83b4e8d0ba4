/*
 * Makes entities that ClientCurseEvents marks as fake render translucent and fading, through two
 * hooks on LivingEntityRenderer. The render-type hook swaps in a type built from the renderer's
 * m_5478_ texture. The model-draw hook then substitutes the fake's current alpha. Both check the
 * same entity id, so real entities pass through both untouched.
 */
package com.norlalia.enchantaporeum.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.norlalia.enchantaporeum.client.ClientCurseEvents;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Draws hallucinated entities translucent, with the model's alpha following their fade.
 */
@Mixin(LivingEntityRenderer.class)
public abstract class HallucinationFadeRendererMixin<T extends LivingEntity> {

    /**
     * Runs on vanilla's chosen type; cancellable is needed to replace the returned value.
     */
    @Inject(method = "getRenderType", at = @At("RETURN"), cancellable = true)
    private void enchantaporeum$translucentFake(T entity, boolean bodyVisible, boolean translucent, boolean glowing,
                                                CallbackInfoReturnable<RenderType> cir) {
        // An entity vanilla does not draw stays undrawn.
        if (cir.getReturnValue() == null || !ClientCurseEvents.isFake(entity.m_19879_())) return;
        // The mixin class is not a LivingEntityRenderer at compile time, so this goes through
        // Object; at runtime it is the renderer.
        LivingEntityRenderer renderer = (LivingEntityRenderer) (Object) this;
        cir.setReturnValue(RenderType.m_110473_(renderer.m_5478_(entity)));
    }

    /**
     * Only the model's renderToBuffer call inside this render overload is redirected; the trailing
     * parameters are render's own arguments, which supply the entity.
     */
    @Redirect(method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/model/EntityModel;renderToBuffer(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;IIFFFF)V"))
    private void enchantaporeum$fadeFake(EntityModel<T> model, PoseStack poseStack, VertexConsumer consumer, int light,
                                         int overlay, float red, float green, float blue, float alpha, T entity,
                                         float yaw, float partialTick, PoseStack renderPose, MultiBufferSource buffers,
                                         int packedLight) {
        // Fakes take their alpha from fakeAlpha; every other entity keeps vanilla's value.
        float drawnAlpha = ClientCurseEvents.isFake(entity.m_19879_()) ? ClientCurseEvents.fakeAlpha(entity.m_19879_()) : alpha;
        // Pose, consumer, light, overlay and colour pass through unchanged; only the alpha may
        // differ.
        model.m_7695_(poseStack, consumer, light, overlay, red, green, blue, drawnAlpha);
    }
}
