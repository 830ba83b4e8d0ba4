/*
 * Draws the saddlebag screen over the full six-row generic_54 texture, then greys out the rows
 * that capacity() does not use. That way one background serves every bag size.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.menu.SaddlebagMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public final class SaddlebagScreen extends AbstractContainerScreen<SaddlebagMenu> {
    private static final ResourceLocation BACKGROUND = ResourceLocation.withDefaultNamespace("textures/gui/container/generic_54.png");

    public SaddlebagScreen(SaddlebagMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97727_ = 222;
        this.f_97731_ = 128;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.m_280218_(BACKGROUND, f_97735_, f_97736_, 0, 0, f_97726_, 125);
        graphics.m_280218_(BACKGROUND, f_97735_, f_97736_ + 125, 0, 126, f_97726_, 96);
        // The row count rounds up: capacity 20 gives (20 + 8) / 9 = 3, so a partly filled last row
        // still shows its frames.
        int rows = (f_97732_.capacity() + 8) / 9;
        // With 3 rows, the grey block starts at 17 + 3 × 18 = 71 and runs to 125, covering the
        // unused frames. Six rows already reach 125, so nothing is filled.
        if (rows < 6) {
            graphics.m_280509_(f_97735_ + 7, f_97736_ + 17 + rows * 18, f_97735_ + 169, f_97736_ + 125, 0xFFC6C6C6);
        }
    }
}
