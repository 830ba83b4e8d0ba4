package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Stand-in for Minecraft's FormattedCharSequence: a sequence of styled code points fed to a sink. */
@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence f_13691_ = sink -> true;

    boolean m_13731_(FormattedCharSink sink);

    static FormattedCharSequence m_13714_(String text, Style style) {
        return sink -> {
            // The index counts code points here, while Minecraft passes each one's char position
            // in the string.
            for (int i = 0, idx = 0; i < text.length(); idx++) {
                int cp = text.codePointAt(i);
                if (!sink.m_6411_(idx, style, cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }
}
