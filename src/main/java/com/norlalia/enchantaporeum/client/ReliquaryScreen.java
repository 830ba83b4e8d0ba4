/*
 * Builds the reliquary screen from pieces of the generic_54 texture: a 17-pixel header, one row of
 * slot frames sized to capacity(), and the lower 96-pixel section. The constructor sets f_97727_
 * and f_97731_ for this shorter layout.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.menu.ReliquaryMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public final class ReliquaryScreen extends AbstractContainerScreen<ReliquaryMenu> {
    private static final ResourceLocation BACKGROUND = ResourceLocation.withDefaultNamespace("textures/gui/container/generic_54.png");

    public ReliquaryScreen(ReliquaryMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97727_ = 132;
        this.f_97731_ = 38;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.m_280218_(BACKGROUND, f_97735_, f_97736_, 0, 0, f_97726_, 17);
        // The 18-pixel band under the header is filled with flat grey and inset one pixel on each
        // side, so the two 1-pixel edge strips copied next can frame it.
        graphics.m_280509_(f_97735_ + 1, f_97736_ + 17, f_97735_ + f_97726_ - 1, f_97736_ + 35, 0xFFC6C6C6);
        graphics.m_280218_(BACKGROUND, f_97735_, f_97736_ + 17, 0, 17, 1, 18);
        graphics.m_280218_(BACKGROUND, f_97735_ + f_97726_ - 1, f_97736_ + 17, f_97726_ - 1, 17, 1, 18);
        // Slots are centred within a nine-slot row, and each missing slot moves the start by half
        // of an 18-pixel frame. With capacity 3 the row starts 8 + 6 × 9 = 62 pixels in, and each
        // frame is drawn one pixel left of its slot position.
        int firstSlotX = f_97735_ + 8 + ((9 - f_97732_.capacity()) * 9);
        for (int slot = 0; slot < f_97732_.capacity(); slot++) {
            graphics.m_280218_(BACKGROUND, firstSlotX - 1 + slot * 18, f_97736_ + 17, 7, 17, 18, 18);
        }
        graphics.m_280218_(BACKGROUND, f_97735_, f_97736_ + 35, 0, 126, f_97726_, 96);
    }
}
