package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's GuiGraphics: keeps a pose stack and the gui size; every draw does nothing (text draws return the end x). */
public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();

    /**
     * Ignores the buffer source; Minecraft's GuiGraphics draws into it.
     */
    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
    }

    public int m_280182_() { return minecraft.m_91268_().m_85445_(); }

    public int m_280206_() { return minecraft.m_91268_().m_85446_(); }

    public PoseStack m_280168_() { return pose; }

    /**
     * Fill, blit, text and item draws have empty bodies here; Minecraft's render them.
     */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) { }

    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) { }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        return x + font.m_92895_(text);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return x + font.m_92852_(text);
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) { }

    public void m_280137_(Font font, String text, int centerX, int y, int color) { }

    public void m_280364_(Font font, FormattedCharSequence text, int centerX, int y, int color) { }

    public void m_280480_(ItemStack stack, int x, int y) { }
}
