/*
 * Draws the client HUD panel for a legendary fish fight from the latest LegendaryFightPacket.
 * update stores the packet in static fields with a visibility deadline and a short white-border
 * pulse deadline. render is registered above the boss bar overlay and reads that shared state
 * every frame. During an active fight the panel shows a tug track, phase label, run counter,
 * tension bar, fray counter and timer. A landed or escaped result shows a banner instead, and the
 * panel disappears once its deadline passes without a fresh packet.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.fishing.LegendaryFishTrophy;
import com.norlalia.enchantaporeum.network.LegendaryFightPacket;

import java.util.Locale;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class LegendaryFishingOverlay {
    /**
     * Latest packet to draw, shared between update and render; null hides the panel.
     */
    private static LegendaryFightPacket state;
    /**
     * Clock value after which render draws nothing; each active packet pushes it forward.
     */
    private static long visibleUntil;
    /**
     * While the clock is below this value, the border is drawn white as a flash.
     */
    private static long pulseUntil;
    /**
     * Status and control of the previous packet, compared against the next packet to decide
     * whether to flash.
     */
    private static int lastStatus = 0;
    private static float lastControl;

    private LegendaryFishingOverlay() {
    }

    public static void update(LegendaryFightPacket packet) {
        // Both deadlines below use the same clock that render checks against.
        long now = Util.m_137550_();
        if (packet.active()) {
            // Flashes on any status change, or when control rises by more than half a point since
            // the previous packet; for example 40.0 then 40.6 flashes, but 40.0 then 40.4 does
            // not.
            if (packet.status() != lastStatus || packet.control() > lastControl + 0.5F) {
                pulseUntil = now + 180L;
            }
            state = packet;
            // An active fight stays visible for 900 clock units after each packet, so the panel
            // vanishes soon after packets stop arriving.
            visibleUntil = now + 900L;
        } else if (packet.status() == 4 || packet.status() == 5) {
            // Landed (4) or escaped (5): keep the result on screen for a while
            state = packet;
            visibleUntil = now + 2_600L;
            pulseUntil = now + 500L;
        } else {
            // Any other inactive status clears the panel at once.
            state = null;
            visibleUntil = 0L;
        }
        // Recorded on every packet, including clearing ones, so the next comparison is always made
        // against the packet just received.
        lastStatus = packet.status();
        lastControl = packet.control();
    }

    @SubscribeEvent
    public static void register(RegisterGuiOverlaysEvent event) {
        // Stacked above the vanilla boss bar layer under the id legendary_fishing.
        event.registerAbove(VanillaGuiOverlay.BOSS_EVENT_PROGRESS.id(), "legendary_fishing", LegendaryFishingOverlay::render);
    }

    private static void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight) {
        LegendaryFightPacket packet = state;
        // Reads the shared field once, so the whole frame is drawn from one packet.
        if (packet == null || Util.m_137550_() >= visibleUntil) return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91066_.f_92062_) return;

        Font font = minecraft.f_91062_;
        int width = 238;
        // Centres the 238-wide panel; the dark frame spans from top-3 to top+77, with a one-pixel
        // border just inside it.
        int left = (screenWidth - width) / 2;
        int top = 18;
        boolean result = packet.status() == 4 || packet.status() == 5;
        // Border colour by status: 2 is red, 3 and 4 are gold, 5 is dark red, 6 is light blue, and
        // any other status is green.
        int border = packet.status() == 2 ? 0xFFD84343
                : packet.status() == 6 ? 0xFF73C7FF
                : packet.status() == 3 ? 0xFFFFD866
                : packet.status() == 4 ? 0xFFFFD866
                : packet.status() == 5 ? 0xFF9C3941
                : 0xFF42C777;
        if (Util.m_137550_() < pulseUntil) border = 0xFFFFFFFF;
        graphics.m_280509_(left - 3, top - 3, left + width + 3, top + 77, 0xB8000000);
        graphics.m_280509_(left - 2, top - 2, left + width + 2, top - 1, border);
        graphics.m_280509_(left - 2, top + 75, left + width + 2, top + 76, border);
        graphics.m_280509_(left - 2, top - 1, left - 1, top + 76, border);
        graphics.m_280509_(left + width + 1, top - 1, left + width + 2, top + 76, border);

        String title = packet.name();
        graphics.m_280653_(font, Component.m_237113_(title), screenWidth / 2, top + 2, 0xFFFFD866);
        // Weight and length arrive in tenths, so weightTenths 123 shows as 12.3 lb.
        String subtitle = LegendaryFishTrophy.speciesDisplay(packet.species())
                + "  " + "\u2022"
                + "  " + decimal(packet.weightTenths()) + " lb"
                + "  " + "\u2022"
                + "  " + decimal(packet.lengthTenths()) + " in";
        graphics.m_280137_(font, subtitle, screenWidth / 2, top + 13, 0xFFB9E9FF);

        // Result screens draw only the banner and the history line, then return before any fight
        // gauges are drawn.
        if (result) {
            String resultText = packet.status() == 4 ? "LANDED!" : "THE ONE THAT GOT AWAY";
            int resultColor = packet.status() == 4 ? 0xFFFFD75A : 0xFFFF5A65;
            graphics.m_280137_(font, resultText, screenWidth / 2, top + 31, resultColor);
            String history = LegendaryFishTrophy.sizeClass(packet.visualScale()) + "  "
                    + "\u2022"
                    + "  "
                    + (packet.escapes() == 0 ? "First fight" : "Escapes recorded: " + packet.escapes());
            graphics.m_280137_(font, history, screenWidth / 2, top + 47, 0xFFAAAAAA);
            return;
        }

        int trackX = left + 12;
        int trackY = top + 28;
        int trackW = width - 24;
        int trackH = 13;
        graphics.m_280509_(trackX, trackY, trackX + trackW, trackY + trackH, 0xDD10151D);
        // Fixed green LAND zone at the left end of the track and red ESC zone at the right end.
        graphics.m_280509_(trackX + 1, trackY + 1, trackX + 28, trackY + trackH - 1, 0xAA267A43);
        graphics.m_280509_(trackX + trackW - 24, trackY + 1, trackX + trackW - 1, trackY + trackH - 1, 0xAA7A2630);
        graphics.m_280056_(font, "LAND", trackX + 3, trackY + 3, 0xFF9BE8B4, false);
        graphics.m_280056_(font, "ESC", trackX + trackW - 19, trackY + 3, 0xFFFFA0A6, false);

        float control = Mth.m_14036_(packet.control(), 0F, 100F);
        // A thin cyan bar along the bottom grows with control; the inner width is 212, so control
        // 50 fills 106 pixels.
        int landedFill = Math.round((trackW - 2) * control / 100F);
        graphics.m_280509_(trackX + 1, trackY + trackH - 3, trackX + 1 + landedFill, trackY + trackH - 1, 0xFF4FC9DA);

        int usable = trackW - 18;
        // The fish icon moves the opposite way: control 100 puts it at the LAND end and control 0
        // at trackX+196; usable leaves room for the 16-pixel icon.
        int fishX = trackX + Math.round(((100F - control) / 100F) * usable);
        int fishY = trackY - 2;
        ItemStack fish = new ItemStack(LegendaryFishTrophy.visualItemForSpecies(packet.species()));
        // Bigger fish draw bigger, clamped to 1.02–1.48; visualScale 2 gives 0.88 + 0.34 = 1.22.
        float iconScale = Mth.m_14036_(0.88F + packet.visualScale() * 0.17F, 1.02F, 1.48F);
        graphics.m_280168_().m_85836_();
        // Moves to the icon centre and raises it to z 200 so it sits above the track. Drawing at
        // -8,-8 then makes the scale grow around the centre, and push/pop stops the transform from
        // leaking into later draws.
        graphics.m_280168_().m_252880_(fishX + 8F, fishY + 8F, 200F);
        graphics.m_280168_().m_85841_(iconScale, iconScale, 1F);
        graphics.m_280480_(fish, -8, -8);
        graphics.m_280168_().m_85849_();

        // Statuses 2, 6 and 3 have their own labels; any other status reads HAUL! once enough runs
        // are done, and REEL otherwise.
        String phase = packet.status() == 2 ? "RUN"
                : packet.status() == 6 ? "BRACE"
                : packet.status() == 3 ? "REEL!"
                : packet.completedRuns() >= packet.requiredRuns() ? "HAUL!" : "REEL";
        int phaseColor = packet.status() == 2 ? 0xFFFF5A5A
                : packet.status() == 6 ? 0xFF86D8FF
                : packet.status() == 3 ? 0xFFFFDF63 : 0xFF68F09A;
        graphics.m_280056_(font, phase, trackX, top + 44, phaseColor, true);
        String stamina = "RUNS " + packet.completedRuns() + "/" + packet.requiredRuns();
        // Right-aligned by subtracting the string's pixel width; turns green once completed runs
        // reach the required count.
        graphics.m_280056_(font, stamina, trackX + trackW - font.m_92895_(stamina), top + 44,
                packet.completedRuns() >= packet.requiredRuns() ? 0xFF68F09A : 0xFFE1E1E1, true);

        int tensionX = left + 65;
        int tensionY = top + 56;
        int tensionW = 108;
        graphics.m_280056_(font, "TENSION", left + 12, tensionY - 1, 0xFFBDBDBD, false);
        graphics.m_280509_(tensionX, tensionY, tensionX + tensionW, tensionY + 5, 0xCC171717);
        // Tension is clamped to 0–100 and scaled to the 108-pixel bar; the colour turns orange at
        // 58 and red at 82.
        int tensionFill = Math.round(tensionW * Mth.m_14036_(packet.tension(), 0F, 100F) / 100F);
        int tensionColor = packet.tension() >= 82F ? 0xFFFF4E4E : packet.tension() >= 58F ? 0xFFFFB44E : 0xFF52D878;
        // The fill is inset by one pixel; at tension 0 the right edge equals the left edge, so
        // nothing visible is drawn.
        graphics.m_280509_(tensionX + 1, tensionY + 1, tensionX + Math.max(1, tensionFill - 1), tensionY + 4, tensionColor);
        String mistakes = "Frays " + packet.strikes() + "/" + packet.allowedStrikes();
        graphics.m_280056_(font, mistakes, left + width - 12 - font.m_92895_(mistakes), tensionY - 2,
                packet.strikes() >= packet.allowedStrikes() ? 0xFFFF7676 : 0xFF9EA6AF, false);

        // Rounds ticks up to whole seconds at 20 ticks per second, so 21 ticks show as 2 seconds;
        // max keeps negative counts at 0.
        int seconds = Math.max(0, (packet.ticksRemaining() + 19) / 20);
        // Shows minutes and zero-padded seconds, so 75 seconds gives TIME 1:15; Locale.ROOT keeps
        // the digits independent of the user's locale.
        String timer = "TIME " + (seconds / 60) + ":" + String.format(Locale.ROOT, "%02d", seconds % 60);
        // Turns red at 10 seconds or less and amber at 25 or less.
        graphics.m_280137_(font, timer, screenWidth / 2, top + 66, seconds <= 10 ? 0xFFFF6262 : seconds <= 25 ? 0xFFFFC05A : 0xFFB8C9D9);
    }

    private static String decimal(int tenths) {
        // Integer division gives the whole part, and the remainder gives the single decimal digit.
        return (tenths / 10) + "." + Math.abs(tenths % 10);
    }
}
