/*
 * Draws the screen for a station slot menu by reusing the vanilla hopper background. It then
 * paints over the hopper's row of slots and copies back only the centre slot frame, so the screen
 * shows one slot above the player inventory.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.menu.StationSlotMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public final class StationSlotScreen extends AbstractContainerScreen<StationSlotMenu> {
    private static final ResourceLocation HOPPER_TEXTURE = ResourceLocation.withDefaultNamespace("textures/gui/container/hopper.png");

    public StationSlotScreen(StationSlotMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // 176 by 133 matches the hopper panel, and the inventory label sits 94 pixels above the
        // bottom edge, at y 39.
        this.f_97726_ = 176;
        this.f_97727_ = 133;
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The world is dimmed first, then the superclass draws the panel, slots and items, and
        // tooltips come last so they sit on top.
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.m_280218_(HOPPER_TEXTURE, this.f_97735_, this.f_97736_, 0, 0, this.f_97726_, this.f_97727_);
        // Cover the hopper's slot row, then draw back a single centred slot
        graphics.m_280509_(this.f_97735_ + 43, this.f_97736_ + 18, this.f_97735_ + 134, this.f_97736_ + 38, 0xFFC6C6C6);
        // Copies the 18-pixel square at texture offset 79,19 back to the same screen spot,
        // restoring the centre frame that the grey fill covered.
        graphics.m_280218_(HOPPER_TEXTURE, this.f_97735_ + 79, this.f_97736_ + 19, 79, 19, 18, 18);
    }
}
