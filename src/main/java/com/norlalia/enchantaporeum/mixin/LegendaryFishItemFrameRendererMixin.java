/*
 * After ItemFrameRenderer draws a frame, adds a text placard when the framed stack is a legendary
 * fish per LegendaryFishTrophy. Some frames draw the text at a fixed light value: fastened frames,
 * frames of type f_147033_, and frames named "Fastened Glowing Trophy Frame". Frames past the
 * distance cutoff, or whose trophy has no lines, get nothing extra. Each line is drawn twice: a
 * see-through pass with a background plate, then a normal pass.
 */
package com.norlalia.enchantaporeum.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.norlalia.enchantaporeum.event.ItemFrameEnchantmentEvents;
import com.norlalia.enchantaporeum.fishing.LegendaryFishTrophy;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemFrameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemFrameRenderer.class)
public abstract class LegendaryFishItemFrameRendererMixin {
    @Inject(
            method = "render(Lnet/minecraft/world/entity/decoration/ItemFrame;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("TAIL")
    )
    private void enchantaporeum$legendaryFishingPlacard(
            ItemFrame frame,
            float entityYaw,
            float partialTick,
            PoseStack pose,
            MultiBufferSource buffer,
            int packedLight,
            CallbackInfo callbackInfo
    ) {
        ItemStack stack = frame.m_31822_();
        if (!LegendaryFishTrophy.isLegendaryFish(stack)) {
            return;
        }

        // && binds tighter than ||, so the name comparison counts only when m_8077_ is true;
        // either earlier test alone is enough.
        boolean fastenedFrame = ItemFrameEnchantmentEvents.isFastenedFrame(frame)
                || frame.m_6095_() == EntityType.f_147033_
                || frame.m_8077_()
                && "Fastened Glowing Trophy Frame".equals(frame.m_7770_().getString());
        if (fastenedFrame) {
            // Only the light passed to the text draws changes; the frame itself has already been
            // rendered.
            packedLight = 0x00F000F0;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // The placard is skipped when m_20280_ from the local player exceeds 1024; with no local
        // player it is always drawn.
        if (minecraft.f_91074_ != null && minecraft.f_91074_.m_20280_(frame) > 1024.0D) {
            return;
        }

        List<Component> lines = LegendaryFishTrophy.trophyLines(stack);
        if (lines.isEmpty()) {
            return;
        }

        Font font = minecraft.f_91062_;
        // Every transform sits between this push and the pop below, so the caller's pose is
        // restored; no return may occur between them.
        pose.m_85836_();
        // Offsets the text by -0.78 on Y and applies the rotation from m_253208_; the negative X
        // and Y scale then mirrors both axes at 0.0145 of a block per text unit.
        pose.m_85837_(0.0D, -0.78D, 0.0D);
        pose.m_252781_(minecraft.m_91290_().m_253208_());
        pose.m_85841_(-0.0145F, -0.0145F, 0.0145F);

        float y = 0.0F;
        for (int i = 0; i < lines.size(); i++) {
            Component line = lines.get(i);
            // Each line is centred by shifting it left by half its m_92852_ width, and successive
            // lines are 10 units apart.
            float x = (float) -font.m_92852_(line) / 2.0F;
            // The first line gets a different plate color from the rest.
            int plateColor = i == 0 ? 0x66000000 : 0x44000000;
            // The see-through pass draws the plate and text visible through blocks; the normal
            // pass with plate 0 redraws the same text without a plate.
            font.m_272077_(line, x, y, 0xFFFFFFFF, false, pose.m_85850_().m_252922_(), buffer, Font.DisplayMode.SEE_THROUGH, plateColor, packedLight);
            font.m_272077_(line, x, y, 0xFFFFFFFF, false, pose.m_85850_().m_252922_(), buffer, Font.DisplayMode.NORMAL, 0, packedLight);
            y += 10.0F;
        }
        pose.m_85849_();
    }
}
