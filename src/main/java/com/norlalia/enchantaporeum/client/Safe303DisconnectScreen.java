/*
 * Shows a disconnect screen titled with the key disconnect.lost, the stored reason wrapped into
 * centred lines, and a single button whose press calls m_91152_(null) on f_96541_. Every use of
 * f_96541_ here checks it for null first.
 */
package com.norlalia.enchantaporeum.client;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class Safe303DisconnectScreen extends Screen {
    private final Component reason;

    public Safe303DisconnectScreen(Component reason) {
        super(Component.m_237115_("disconnect.lost"));
        this.reason = reason;
    }

    @Override
    protected void m_7856_() {
        // The label is gui.toMenu only when f_96541_ is set and its m_91400_() returns true.
        // Otherwise it is gui.toTitle.
        Component buttonText = this.f_96541_ != null && this.f_96541_.m_91400_()
                ? Component.m_237115_("gui.toMenu")
                : Component.m_237115_("gui.toTitle");

        // The button is 200 wide and 20 high and starts 100 left of half of f_96543_, so its
        // middle sits at that half. Vertically it sits 48 below half of f_96544_.
        this.m_142416_(Button.m_253074_(buttonText, button -> {
            if (this.f_96541_ != null) {
                this.f_96541_.m_91152_(null);
            }
        }).m_252987_(this.f_96543_ / 2 - 100, this.f_96544_ / 2 + 48, 200, 20).m_253136_());
    }

    @Override
    public boolean m_6913_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280039_(graphics);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, this.f_96544_ / 2 - 50, 0xFFFFFF);
        // The wrap width is f_96543_ minus 50 but never less than 50, so an f_96543_ of 80 still
        // wraps at 50 rather than 30.
        List<FormattedCharSequence> lines = this.f_96547_.m_92923_(this.reason, Math.max(50, this.f_96543_ - 50));
        // Reason lines start 22 above half of f_96544_ and step 9 apart: with f_96544_ of 240 they
        // sit at 98, 107, 116 and so on.
        int y = this.f_96544_ / 2 - 22;
        for (FormattedCharSequence line : lines) {
            graphics.m_280364_(this.f_96547_, line, this.f_96543_ / 2, y, 0xFFFFFF);
            y += 9;
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
