/*
 * Container screen for QuiverMenu that builds its background from a vanilla chest texture. It
 * draws a header strip, one row of slot frames sized to the menu's capacity, and the
 * player-inventory panel below. render draws its own background first, then the default screen
 * contents, then tooltips.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.menu.QuiverMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public final class QuiverScreen extends AbstractContainerScreen<QuiverMenu> {
    private static final ResourceLocation BACKGROUND =
            ResourceLocation.withDefaultNamespace("textures/gui/container/generic_54.png");

    public QuiverScreen(QuiverMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97727_ = 132;
        this.f_97731_ = 38;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280072_(graphics, mouseX, mouseY);
    }

    /**
     * Draws a single row of quiver slots, centred for the menu's capacity, above the player inventory.
     */
    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.m_280218_(BACKGROUND, f_97735_, f_97736_, 0, 0, f_97726_, 17);
        // Fills the slot row's background between the 1-pixel left and right border strips copied
        // on the next two lines.
        graphics.m_280509_(f_97735_ + 1, f_97736_ + 17, f_97735_ + f_97726_ - 1, f_97736_ + 35, 0xFFC6C6C6);
        graphics.m_280218_(BACKGROUND, f_97735_, f_97736_ + 17, 0, 17, 1, 18);
        graphics.m_280218_(BACKGROUND, f_97735_ + f_97726_ - 1, f_97736_ + 17, f_97726_ - 1, 17, 1, 18);
        // Each slot missing from a full row of 9 shifts the row right by half a slot (9 pixels),
        // so capacity 5 starts at 8 + 36 = 44 pixels from the left edge.
        int quiverLeft = f_97735_ + 8 + (9 - f_97732_.capacity()) * 9;
        for (int slot = 0; slot < f_97732_.capacity(); slot++) {
            // Every frame is copied from the texture's first slot at (7, 17), starting one pixel
            // left of the slot position and spaced 18 pixels apart.
            graphics.m_280218_(BACKGROUND, quiverLeft - 1 + slot * 18, f_97736_ + 17, 7, 17, 18, 18);
        }
        // The 96-pixel inventory panel is taken from texture row 126 and drawn at y 35, directly
        // under the slot row.
        graphics.m_280218_(BACKGROUND, f_97735_, f_97736_ + 35, 0, 126, f_97726_, 96);
    }
}
