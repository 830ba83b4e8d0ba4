package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

/** Stand-in for Minecraft's Font: measures and wraps text with a fixed glyph advance; draws nothing. */
public class Font {
    /** Every glyph advances this many pixels in the stand-in. */
    private static final int ADVANCE = 6;
    public final int f_92710_ = 9;
    /** Read by the mod as a line height too. */
    public final int f_92712_ = f_92710_;

    public int m_92895_(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * ADVANCE;
    }

    public int m_92852_(Component text) {
        return m_92895_(text.getString());
    }

    public int m_92724_(FormattedCharSequence text) {
        int[] count = {0};
        text.m_13731_((index, style, codePoint) -> {
            count[0]++;
            return true;
        });
        return count[0] * ADVANCE;
    }

    /** Wraps the text at spaces into lines no wider than maxWidth (a longer word gets its own line). */
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        Style style = text.m_7383_();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (line.length() > 0 && m_92895_(candidate) > maxWidth) {
                    lines.add(FormattedCharSequence.m_13714_(line.toString(), style));
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(candidate);
                }
            }
            lines.add(FormattedCharSequence.m_13714_(line.toString(), style));
        }
        return lines;
    }

    /** Draws (nothing) and returns the x after the text. */
    public int m_272077_(Component text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                         MultiBufferSource buffers, DisplayMode mode, int background, int packedLight) {
        return (int) x + m_92852_(text);
    }

    public int m_272191_(FormattedCharSequence text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                         MultiBufferSource buffers, DisplayMode mode, int background, int packedLight) {
        return (int) x + m_92724_(text);
    }

    /** How text is layered in the world. */
    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }
}
