/*
 * Replaces the lectern renderer's output with an animated book for lecterns flagged as a Scholar's
 * Chime. When the checks pass, the vanilla render is cancelled and the book model shadowed from
 * the renderer is posed and drawn here instead. Its page flap, bob and swing are all driven by the
 * level's game time.
 */
package com.norlalia.enchantaporeum.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.BookModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.EnchantTableRenderer;
import net.minecraft.client.renderer.blockentity.LecternRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LecternRenderer.class)
public abstract class ScholarsChimeLecternRendererMixin {
    @Shadow @Final private BookModel f_112424_;

    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void enchantaporeum$animateChimeBook(LecternBlockEntity lectern, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay, CallbackInfo callback) {
        // Requires lectern.m_59567_() to be true and the persistent boolean
        // EnchantaporeumScholarsChime to be set; otherwise the vanilla lectern render runs.
        if (!lectern.m_59567_() || !lectern.getPersistentData().m_128471_("EnchantaporeumScholarsChime")) {
            return;
        }
        BlockState state = lectern.m_58900_();
        if (!state.m_61143_(LecternBlock.f_54467_)) {
            return;
        }
        callback.cancel();

        // With no level, the animation stays frozen at time 0 plus partialTick.
        float time = (lectern.m_58904_() == null ? 0L : lectern.m_58904_().m_46467_()) + partialTick;
        // Left and right use phase offsets half a cycle apart. Each is scaled by 1.6, shifted by
        // -0.3 and bounded to 0..1, so an inner value of 0.5 gives 0.5 and 0.9 gives 1.14, which
        // is held at 1.
        float left = Mth.m_14036_(Mth.m_14187_(time * 0.018F + 0.25F) * 1.6F - 0.3F, 0.0F, 1.0F);
        float right = Mth.m_14036_(Mth.m_14187_(time * 0.018F + 0.75F) * 1.6F - 0.3F, 0.0F, 1.0F);

        poseStack.m_85836_();
        poseStack.m_252880_(0.5F, 1.075F + Mth.m_14031_(time * 0.09F) * 0.015F, 0.5F);
        float yRot = state.m_61143_(LecternBlock.f_54465_).m_122427_().m_122435_();
        // Adds a sway of up to 18 degrees either way on top of the lectern's facing.
        float turn = Mth.m_14031_(time * 0.035F) * 18.0F;
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-yRot + turn));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(67.5F));
        poseStack.m_252880_(0.0F, -0.125F, 0.0F);

        f_112424_.m_102292_(time, left, right, 1.15F);
        VertexConsumer vertex = EnchantTableRenderer.f_112405_.m_119194_(bufferSource, RenderType::m_110446_);
        f_112424_.m_102316_(poseStack, vertex, packedLight, packedOverlay, 1.0F, 1.0F, 1.0F, 1.0F);
        poseStack.m_85849_();
    }
}
