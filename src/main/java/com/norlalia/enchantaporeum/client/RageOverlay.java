/*
 * Builds one or two lines of coloured HUD text from rage meter packets and draws them centred
 * above the hotbar. update turns each packet into the static text and upperText components and
 * sets visibleUntil to 550 past the current Util.m_137550_ reading. render is hooked in by
 * register and draws only while that reading is below visibleUntil, so the meter disappears unless
 * packets keep arriving. Phase 0 clears both lines, phases below 4 give a single bar line, and
 * phases 4 and up add a dot row above a charge bar.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.network.RageMeterPacket;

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
public final class RageOverlay {
    /**
     * Text is drawn at three-quarter size, so render divides screen coordinates by this factor to
     * place it in scaled space.
     */
    private static final float SCALE = 0.75F;
    private static final int BAR_LENGTH = 12;
    private static Component text = Component.m_237119_();
    private static Component upperText = Component.m_237119_();
    /**
     * Deadline in Util.m_137550_ units; update sets it and render compares against it each frame.
     */
    private static long visibleUntil;

    private RageOverlay() {
    }

    public static void update(RageMeterPacket packet) {
        if (packet.phase() == 0) {
            text = Component.m_237119_();
            upperText = Component.m_237119_();
            visibleUntil = 0L;
            return;
        }

        // Phases 4 and up use the two-line layout; updateMooseborn sets both text and upperText.
        if (packet.phase() >= 4) {
            updateMooseborn(packet);
            visibleUntil = Util.m_137550_() + 550L;
            return;
        }

        // Clears the dot row so that a switch from a phase of 4 or more back to a single-bar phase
        // leaves no stale upper line.
        upperText = Component.m_237119_();
        // Clamping keeps both repeat counts non-negative, since String.repeat throws on a negative
        // count; filled 15 gives 12 full cells and 0 empty, and -3 gives 0 full and 12 empty.
        int filled = Math.max(0, Math.min(BAR_LENGTH, packet.filled()));
        String bar = "█".repeat(filled) + "░".repeat(BAR_LENGTH - filled);
        if (packet.phase() == 2) {
            text = Component.m_237113_("Vindicator's Rage  BERSERK  [").m_130944_(ChatFormatting.RED, ChatFormatting.BOLD)
                    .m_7220_(Component.m_237113_(bar).m_130940_(ChatFormatting.GOLD))
                    .m_7220_(Component.m_237113_("]").m_130940_(ChatFormatting.RED));
        } else if (packet.phase() == 3) {
            text = Component.m_237113_("Rage Exhaustion  [").m_130940_(ChatFormatting.DARK_GRAY)
                    .m_7220_(Component.m_237113_(bar).m_130940_(ChatFormatting.GRAY))
                    .m_7220_(Component.m_237113_("]").m_130940_(ChatFormatting.DARK_GRAY));
        } else {
            // Covers phase 1 and any other phase below 4 besides 0, 2 and 3, and is the only
            // layout that appends the percent.
            text = Component.m_237113_("Vindicator's Rage  [").m_130940_(ChatFormatting.DARK_RED)
                    .m_7220_(Component.m_237113_(bar).m_130940_(ChatFormatting.RED))
                    .m_7220_(Component.m_237113_("] " + packet.percent() + "%").m_130940_(ChatFormatting.GOLD));
        }
        visibleUntil = Util.m_137550_() + 550L;
    }

    /**
     * Lays out the two-line display: percent is reused as a 0 to 10 dot count for the upper row
     * and filled as the charge bar below.
     */
    private static void updateMooseborn(RageMeterPacket packet) {
        int charge = Math.max(0, Math.min(BAR_LENGTH, packet.filled()));
        // For example, percent 7 gives seven filled dots and three hollow ones; 14 is cut down to
        // ten.
        int rage = Math.max(0, Math.min(10, packet.percent()));
        String chargeBar = "█".repeat(charge) + "░".repeat(BAR_LENGTH - charge);
        String filledDots = "●".repeat(rage);
        String emptyDots = "○".repeat(10 - rage);
        // Phases 5 and 6 show a fixed full or empty dot row, whatever the rage value.
        if (packet.phase() == 5) {
            upperText = Component.m_237113_("Rage  ").m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD)
                    .m_7220_(Component.m_237113_("●●●●●●●●●●").m_130944_(ChatFormatting.RED, ChatFormatting.BOLD))
                    .m_7220_(Component.m_237113_("  BERSERK").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD));
        } else if (packet.phase() == 6) {
            upperText = Component.m_237113_("Rage  ").m_130940_(ChatFormatting.DARK_GRAY)
                    .m_7220_(Component.m_237113_("○○○○○○○○○○").m_130940_(ChatFormatting.GRAY))
                    .m_7220_(Component.m_237113_("  EXHAUSTED").m_130940_(ChatFormatting.DARK_GRAY));
        } else {
            upperText = Component.m_237113_("Rage  ").m_130940_(ChatFormatting.DARK_RED)
                    .m_7220_(Component.m_237113_(filledDots).m_130940_(ChatFormatting.RED))
                    .m_7220_(Component.m_237113_(emptyDots).m_130940_(ChatFormatting.DARK_GRAY));
        }
        text = Component.m_237113_("Mooseborn  Antler Charge  [").m_130940_(ChatFormatting.DARK_GREEN)
                .m_7220_(Component.m_237113_(chargeBar).m_130940_(charge >= BAR_LENGTH
                        ? ChatFormatting.GOLD
                        : ChatFormatting.GREEN))
                .m_7220_(Component.m_237113_("]").m_130940_(ChatFormatting.DARK_GREEN));
        // A full charge adds a bold READY suffix, matching the gold colour picked for the bar just
        // above.
        if (charge >= BAR_LENGTH) {
            text = text.m_6881_().m_7220_(Component.m_237113_(" READY").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD));
        }
    }

    @SubscribeEvent
    public static void register(RegisterGuiOverlaysEvent event) {
        // Adds the draw callback above the vanilla hotbar layer under the id "vindicators_rage".
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(), "vindicators_rage", RageOverlay::render);
    }

    private static void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int width, int height) {
        // Skips drawing once the deadline has passed or when there is no lower line; the upper
        // line is never drawn on its own.
        if (Util.m_137550_() >= visibleUntil || text.getString().isEmpty()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // Nothing is drawn while the options flag f_92062_ is set.
        if (minecraft.f_91066_.f_92062_) {
            return;
        }

        Font font = minecraft.f_91062_;
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(SCALE, SCALE, 1.0F);
        // Screen sizes are divided by SCALE to match the scaled drawing space; a 427-wide,
        // 240-high screen gives scaledWidth 569.3 and y = round(164 / 0.75) = 219.
        float scaledWidth = width / SCALE;
        int y = Math.round((height - 76.0F) / SCALE);
        if (!upperText.getString().isEmpty()) {
            // Each line is centred on its own width; the upper row sits 11 scaled units above the
            // bar line.
            int upperX = Math.round((scaledWidth - font.m_92852_(upperText)) * 0.5F);
            graphics.m_280614_(font, upperText, upperX, y - 11, 0xFFFFFFFF, true);
        }
        int x = Math.round((scaledWidth - font.m_92852_(text)) * 0.5F);
        graphics.m_280614_(font, text, x, y, 0xFFFFFFFF, true);
        graphics.m_280168_().m_85849_();
    }
}
