/*
 * Keeps a short-lived client table of cooldown and charge lines built from server packets and
 * draws them, scaled down, centred above the hotbar. update turns each packet into styled text
 * with a deadline, keyed so that the charging and cooldown reports for one ability replace each
 * other; render drops lines past their deadline and draws the rest stacked upward. A line lasts at
 * most 1250 ms, so the server has to keep sending packets to keep it on screen.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.network.CooldownDisplayPacket;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class CooldownOverlay {
    private static final float SCALE = 0.75F;
    private static final int BAR_LENGTH = 12;
    private static final int BASE_BOTTOM_OFFSET = 66;
    private static final int STACK_SPACING = 12;
    /**
     * Insertion order sets the stacking: the first key inserted is drawn lowest, and putting an
     * existing key again keeps its slot.
     */
    private static final Map<String, DisplayLine> lines = new LinkedHashMap<>();

    private CooldownOverlay() {
    }

    public static void update(CooldownDisplayPacket packet) {
        // Packets named for Big Stick also drive separate visuals: ready, then a name containing
        // CHARGING with the fill count, otherwise cooldown.
        if (packet.name().startsWith("Big Stick ")) {
            if (packet.ready()) {
                BigStickClientVisuals.hudReady();
            } else if (packet.name().contains("CHARGING")) {
                BigStickClientVisuals.hudCharging(packet.filled());
            } else {
                BigStickClientVisuals.hudCooldown();
            }
        }

        if (packet.ready()) {
            String key = displayKey(packet.name());
            // A ready line stays 1250 ms, longer than the 500 ms of a progress line, so it lingers
            // after updates stop.
            lines.put(key, new DisplayLine(Component.m_237113_(packet.name() + "  READY").m_130940_(ChatFormatting.GREEN), Util.m_137550_() + 1250));
            return;
        }

        // Clamped to 0..12 so repeat never gets a negative count; e.g. 15 gives twelve full cells
        // and -3 gives twelve empty ones.
        int filled = Math.max(0, Math.min(BAR_LENGTH, packet.filled()));
        String bar = "█".repeat(filled) + "░".repeat(BAR_LENGTH - filled);
        Component text = Component.m_237113_(packet.name() + "  [").m_130940_(ChatFormatting.AQUA).m_7220_(Component.m_237113_(bar).m_130940_(ChatFormatting.WHITE)).m_7220_(Component.m_237113_("]").m_130940_(ChatFormatting.AQUA));

        lines.put(displayKey(packet.name()), new DisplayLine(text, Util.m_137550_() + 500));
    }

    @SubscribeEvent
    public static void register(RegisterGuiOverlaysEvent event) {
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(), "cooldown", CooldownOverlay::render);
    }

    private static void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight) {
        long now = Util.m_137550_();
        Iterator<DisplayLine> expired = lines.values().iterator();
        while (expired.hasNext()) {
            // Expired lines are pruned on every frame before drawing, so lines vanish on time even
            // when no packets arrive.
            if (now >= expired.next().visibleUntil()) {
                expired.remove();
            }
        }
        if (lines.isEmpty()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91066_.f_92062_) {
            return;
        }

        Font font = minecraft.f_91062_;
        graphics.m_280168_().m_85836_();
        // The pose is scaled by 0.75, so screen positions are divided by SCALE below to land where
        // unscaled coordinates would.
        graphics.m_280168_().m_85841_(SCALE, SCALE, 1.0F);

        float scaledWidth = screenWidth / SCALE;
        int index = 0;

        for (DisplayLine line : lines.values()) {
            int x = Math.round((scaledWidth - font.m_92852_(line.text())) * 0.5F);
            int y = Math.round((screenHeight - BASE_BOTTOM_OFFSET - index * STACK_SPACING) / SCALE);
            graphics.m_280614_(font, line.text(), x, y, -1, true);
            index++;
        }

        // Pops the pose pushed above so the scale does not leak into overlays drawn later.
        graphics.m_280168_().m_85849_();
    }

    // Charging and cooldown updates for the same ability share one line.
    private static String displayKey(String name) {
        // Ten characters are cut, the length of two spaces plus CHARGING.
        return name.endsWith("  CHARGING") ? name.substring(0, name.length() - 10) : name;
    }

    private record DisplayLine(Component text, long visibleUntil) {
    }
}
