/*
 * Draws a Yeeticus charge bar above the hotbar for the local player. The overlay is registered on
 * the mod bus, and each draw reads the charge fraction from YeeticusClientEvents.currentCharge and
 * the level from YeeticusEvents.level, showing nothing when the charge is negative or the level is
 * not positive. The fraction becomes a twelve-cell text bar, gold with a READY suffix once full,
 * drawn centred at three-quarter scale.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.event.YeeticusEvents;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class YeeticusChargeOverlay {
    private static final float SCALE = 0.75F;
    private static final int BAR_LENGTH = 12;

    private YeeticusChargeOverlay() {}

    @SubscribeEvent
    public static void register(RegisterGuiOverlaysEvent event) {
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(), "yeeticus_charge", YeeticusChargeOverlay::render);
    }

    private static void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91066_.f_92062_ || minecraft.f_91074_ == null) {
            return;
        }

        float charge = YeeticusClientEvents.currentCharge(minecraft);
        // currentCharge returns -1 when no charge is in progress, which is what hides the bar.
        if (charge < 0.0F) {
            return;
        }

        int level = YeeticusEvents.level(minecraft.f_91074_);
        if (level <= 0) {
            return;
        }

        // The threshold sits just under 1.0 so a float that rounds slightly short of full still
        // counts as maxed.
        boolean maxed = charge >= 0.999F;
        Font font = minecraft.f_91062_;
        // Rounds the fraction to whole cells: 0.5 gives 6 filled and 6 empty; the clamp keeps both
        // repeat counts inside 0..12.
        int filled = Math.max(0, Math.min(BAR_LENGTH, Math.round(charge * BAR_LENGTH)));
        String bar = "\u2588".repeat(filled) + "\u2591".repeat(BAR_LENGTH - filled);
        MutableComponent text = Component.m_237113_("Yeeticus " + roman(level) + "  [")
                .m_130940_(ChatFormatting.AQUA)
                .m_7220_(Component.m_237113_(bar).m_130940_(maxed ? ChatFormatting.GOLD : ChatFormatting.WHITE))
                .m_7220_(Component.m_237113_("]").m_130940_(ChatFormatting.AQUA));
        if (maxed) {
            text.m_7220_(Component.m_237113_("  READY").m_130940_(ChatFormatting.GREEN));
        }

        // Push, scale and pop keep the 0.75 scale confined to this text. Coordinates are in scaled
        // space, hence the division by SCALE: a 480-wide screen gives scaledWidth 640, and x
        // centres the text in it.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(SCALE, SCALE, 1.0F);
        float scaledWidth = screenWidth / SCALE;
        int x = Math.round((scaledWidth - font.m_92852_(text)) * 0.5F);
        // Places the text 58 unscaled pixels above the screen bottom; a height of 270 gives y =
        // round(212 / 0.75) = 283.
        int y = Math.round((screenHeight - 58.0F) / SCALE);
        graphics.m_280614_(font, text, x, y, 0xFFFFFFFF, true);
        graphics.m_280168_().m_85849_();
    }

    private static String roman(int level) {
        return switch (Math.max(1, Math.min(10, level))) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            case 6 -> "VI";
            case 7 -> "VII";
            case 8 -> "VIII";
            case 9 -> "IX";
            default -> "X";
        };
    }
}
