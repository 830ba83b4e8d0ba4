/*
 * Shows the container screen for MailmanMenu on the vanilla hopper texture. The constructor sets
 * three size fields. The render override calls m_280273_, then the superclass render, then
 * m_280072_. The background pass paints the hopper image, blanks the slot row with an opaque grey
 * rectangle from offset (43,18) to (134,38), and copies back only the 18 by 18 slot tile at
 * (79,19).
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.menu.MailmanMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/** Single-slot hopper-style screen for the mailman menu. */
public final class MailmanScreen extends AbstractContainerScreen<MailmanMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/gui/container/hopper.png");
    public MailmanScreen(MailmanMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // f_97731_ is derived from f_97727_ minus 94, so the 133 set here gives 39, and changing
        // the height moves it as well.
        this.f_97726_ = 176; this.f_97727_ = 133; this.f_97731_ = this.f_97727_ - 94;
    }
    @Override public void m_88315_(GuiGraphics g,int mx,int my,float t){m_280273_(g);super.m_88315_(g,mx,my,t);m_280072_(g,mx,my);} 
    // Draws the hopper background, covers its five slots and redraws only the middle one.
    @Override protected void m_7286_(GuiGraphics g,float t,int mx,int my){g.m_280218_(TEXTURE,f_97735_,f_97736_,0,0,f_97726_,f_97727_);g.m_280509_(f_97735_+43,f_97736_+18,f_97735_+134,f_97736_+38,0xFFC6C6C6);g.m_280218_(TEXTURE,f_97735_+79,f_97736_+19,79,19,18,18);} 
}
