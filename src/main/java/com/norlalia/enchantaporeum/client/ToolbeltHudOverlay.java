/*
 * Adds a HUD layer above the vanilla hotbar that shows the selected toolbelt bank number while the
 * leg slot holds a toolbelt. register runs on the mod bus and hands render to the overlay list.
 * render reads the bank from ArmorUtilityClientEvents on every frame.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.event.ArmorUtilityStorage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ToolbeltHudOverlay {
    private ToolbeltHudOverlay() {
    }

    @SubscribeEvent
    public static void register(RegisterGuiOverlaysEvent event) {
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(), "toolbelt_bank", ToolbeltHudOverlay::render);
    }

    private static void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int screenWidth,
                               int screenHeight) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Nothing is drawn without a player or while f_91066_.f_92062_ is set.
        if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_) {
            return;
        }
        if (!ArmorUtilityStorage.hasToolbelt(minecraft.f_91074_.m_6844_(EquipmentSlot.LEGS))) {
            return;
        }

        int bank = ArmorUtilityClientEvents.selectedToolbeltBank();
        Font font = minecraft.f_91062_;
        String text = Integer.toString(bank);
        // The label sits 95 past the screen centre; a width of 854 and height of 480 put it at x
        // 522, y 460.
        int x = screenWidth / 2 + 95;
        int y = screenHeight - 20;
        // The backing box pads the text by 2 on the left, top and right and by 1 below its
        // f_92712_ height.
        graphics.m_280509_(x - 2, y - 2, x + font.m_92895_(text) + 2, y + font.f_92712_ + 1, 0x88000000);
        // Bank 2 draws in 0xFF55FFFF and any other bank in 0xFFFFFFFF.
        graphics.m_280056_(font, text, x, y, bank == 2 ? 0xFF55FFFF : 0xFFFFFFFF, true);
    }
}
