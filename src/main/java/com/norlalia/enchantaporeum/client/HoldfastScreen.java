/*
 * Draws a two-page screen for HoldfastMenu on the stock 54-slot chest texture, with "<" and ">"
 * buttons that choose page 0 or page 1. A press first asks the menu to change page, then sends the
 * accepted page with the menu's f_38840_ through the client's f_91072_ handler, then refreshes the
 * buttons. The background reads the menu's page on every frame, so the screen keeps no page state
 * of its own.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.menu.HoldfastMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public final class HoldfastScreen extends AbstractContainerScreen<HoldfastMenu> {
	private static final ResourceLocation BACKGROUND =
			ResourceLocation.withDefaultNamespace("textures/gui/container/generic_54.png");

	/**
	 * Both stay null until m_7856_ builds them, which is why updateButtons checks for null.
	 */
	private Button previous;
	private Button next;

	public HoldfastScreen(HoldfastMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
		f_97727_ = 222;
		// Derived as 222 - 94 = 128; it is the y of the second label drawn in m_280003_.
		f_97731_ = f_97727_ - 94;
	}

	@Override
	protected void m_7856_() {
		super.m_7856_();
		// Each button is 16 by 14, at x offsets 139 and 157 and y offset 3 from f_97735_ and
		// f_97736_, so both move with the panel. "<" always asks for page 0 and ">" for page 1;
		// neither steps relative to the current page.
		previous = m_142416_(Button.m_253074_(Component.m_237113_("<"), button -> changePage(0))
				.m_252987_(f_97735_ + 139, f_97736_ + 3, 16, 14).m_253136_());
		next = m_142416_(Button.m_253074_(Component.m_237113_(">"), button -> changePage(1))
				.m_252987_(f_97735_ + 157, f_97736_ + 3, 16, 14).m_253136_());
		updateButtons();
	}

	private void changePage(int page) {
		// A rejected page changes nothing and sends nothing.
		if (!f_97732_.setPage(page)) return;
		// Sending is skipped when either the client or its f_91072_ handler is absent.
		if (f_96541_ != null && f_96541_.f_91072_ != null) {
			f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, page);
		}
		updateButtons();
	}

	private void updateButtons() {
		// With pages 0 and 1, exactly one button is flagged: "next" on page 0, "previous" on page
		// 1.
		if (previous != null) previous.f_93623_ = f_97732_.page() > 0;
		if (next != null) next.f_93623_ = f_97732_.page() < 1;
	}

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		m_280273_(graphics);
		super.m_88315_(graphics, mouseX, mouseY, partialTick);
		m_280072_(graphics, mouseX, mouseY);
	}

	@Override
	protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
		// Copies the texture's first 125 rows, then places 96 rows starting at texture row 126
		// directly below, so texture row 125 is skipped.
		graphics.m_280218_(BACKGROUND, f_97735_, f_97736_, 0, 0, f_97726_, 125);
		graphics.m_280218_(BACKGROUND, f_97735_, f_97736_ + 125, 0, 126, f_97726_, 96);
		// On page 1, an opaque gray rectangle (alpha byte FF) is painted from offset (7, 71) to
		// (169, 125).
		if (f_97732_.page() == 1) {
			graphics.m_280509_(f_97735_ + 7, f_97736_ + 71, f_97735_ + 169, f_97736_ + 125, 0xFFC6C6C6);
		}
	}

	@Override
	protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
		graphics.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, 0x404040, false);
		graphics.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, 0x404040, false);
	}
}
