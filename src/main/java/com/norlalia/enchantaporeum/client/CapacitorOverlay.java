/*
 * Shows a capacitor charge readout above the hotbar for a short time after each visible
 * CapacitorChargePacket. update stores the clamped charge count and capacity and sets the hide
 * time to 750 past the current Util.m_137550_() reading; an invisible packet hides the readout at
 * once. render draws a label with both numbers as Roman numerals, with a row of cells below it,
 * one per capacity unit. The first charges cells are filled.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.network.CapacitorChargePacket;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class CapacitorOverlay {
    private static int charges;
    /**
     * Starts at 1, and update never stores less, so the bar always has at least one cell.
     */
    private static int capacity = 1;
    private static long visibleUntil;

    private CapacitorOverlay() {
    }

    public static void update(CapacitorChargePacket packet) {
        if (!packet.visible()) {
            visibleUntil = 0L;
            return;
        }
        charges = Math.max(0, packet.charges());
        capacity = Math.max(1, packet.capacity());
        // Each visible packet extends the display. Without another one, render stops drawing once
        // Util.m_137550_() reaches this value.
        visibleUntil = Util.m_137550_() + 750L;
    }

    @SubscribeEvent
    public static void register(RegisterGuiOverlaysEvent event) {
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(), "capacitor_charge", CapacitorOverlay::render);
    }

    private static void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight) {
        if (Util.m_137550_() >= visibleUntil) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91066_.f_92062_) {
            return;
        }

        Font font = minecraft.f_91062_;
        String label = "Capacitor  " + roman(charges) + " / " + roman(capacity);
        int cellWidth = 8;
        int gap = 2;
        // Example: capacity 3 gives 3 × 8 + 2 × 2 = 28 pixels. Whichever of the label and the bar
        // is wider sets totalWidth, and the other is centred within it.
        int barWidth = (capacity * cellWidth) + (Math.max(0, capacity - 1) * gap);
        int totalWidth = Math.max(font.m_92895_(label), barWidth);
        int x = (screenWidth - totalWidth) / 2;
        int y = screenHeight - 76;

        // The label colour switches once charges reaches or exceeds capacity.
        graphics.m_280056_(font, label, x + (totalWidth - font.m_92895_(label)) / 2, y,
                charges >= capacity ? 0xFFFFE36E : 0xFF67DFFF, true);

        int barX = x + (totalWidth - barWidth) / 2;
        for (int index = 0; index < capacity; index++) {
            int left = barX + index * (cellWidth + gap);
            graphics.m_280509_(left, y + 11, left + cellWidth, y + 15, 0xB0000000);
            graphics.m_280509_(left + 1, y + 12, left + cellWidth - 1, y + 14,
                    index < charges ? 0xFFFFD83D : 0xFF26424B);
        }
    }

    private static String roman(int number) {
        // Values are clamped to the range 0 to 5, so 7 prints V and anything below 1 prints 0.
        return switch (Math.max(0, Math.min(5, number))) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            default -> "0";
        };
    }
}
