package com.norlalia.enchantaporeum.mixin;

import com.norlalia.enchantaporeum.client.IlliterateClientState;

import net.minecraft.network.chat.Style;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Targets the font's per-character output, so every glyph drawn through it passes through the
 * state check.
 */
@Mixin(targets = "net.minecraft.client.gui.Font$StringRenderOutput")
public abstract class IlliterateFontRenderMixin {
    @ModifyVariable(
            method = "accept",
            at = @At("HEAD"),
            argsOnly = true
    )
    private Style enchantaporeum$makeUiGlyphsIllegible(Style style) {
        // The style of each character is swapped before drawing; text content and layout stay the
        // same.
        return IlliterateClientState.obfuscateRenderedStyle(style);
    }
}
