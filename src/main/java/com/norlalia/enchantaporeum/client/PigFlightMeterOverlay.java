/*
 * Draws a one-line stamina meter above the hotbar while the local player rides a Pig they control.
 * The mod-bus register hook installs render as a GUI overlay. render reads the pig's flight energy
 * and its flying and boosting flags from WhenBoarsSoarEvents, turns them into a 12-cell bar and a
 * state word, colours both, and draws the text centred at three-quarter scale.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.event.WhenBoarsSoarEvents;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.animal.Pig;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class PigFlightMeterOverlay {
    /**
     * SCALE sets the text size and is also the divisor that converts screen coordinates into the
     * scaled drawing space.
     */
    private static final float SCALE = 0.75F;
    private static final int BAR_LENGTH = 12;

    private PigFlightMeterOverlay() {
    }

    @SubscribeEvent
    public static void register(RegisterGuiOverlaysEvent event) {
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(), "pig_flight_meter", PigFlightMeterOverlay::render);
    }

    private static void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Nothing is drawn when the f_91066_.f_92062_ flag is set, when there is no local player,
        // when the player is not riding a Pig, or when hasPigControl refuses.
        if (minecraft.f_91066_.f_92062_ || minecraft.f_91074_ == null
                || !(minecraft.f_91074_.m_20202_() instanceof Pig pig)
                || !WhenBoarsSoarEvents.hasPigControl(minecraft.f_91074_)) {
            return;
        }

        int energy = WhenBoarsSoarEvents.flightEnergy(pig);
        // Energy is measured against a full value of 480: 240 gives a ratio of 0.5, and round(0.5
        // * 12) gives 6 filled cells. The clamp keeps the count within 0..12 even if energy falls
        // outside 0..480.
        float ratio = energy / 480.0F;
        int filled = Math.max(0, Math.min(BAR_LENGTH, Math.round(ratio * BAR_LENGTH)));
        String bar = "\u2588".repeat(filled) + "\u2591".repeat(BAR_LENGTH - filled);
        boolean flying = WhenBoarsSoarEvents.isFlying(pig);
        boolean boosting = WhenBoarsSoarEvents.isBoosting(pig);
        // Recharging means the pig is on the ground, not flying and below 480, so a grounded pig
        // at full energy reads READY.
        boolean recharging = !flying && pig.m_20096_() && energy < 480;
        // EXHAUSTED is checked first, so a pig at zero energy shows EXHAUSTED even while flying.
        String state = energy <= 0 ? "EXHAUSTED" : flying ? (boosting ? "BOOST" : "FLIGHT")
                : recharging ? "RECHARGING" : "READY";

        // The bar turns red at or below 15 percent (72 energy) and gold at or below 35 percent
        // (168 energy).
        ChatFormatting barColor = ratio <= 0.15F ? ChatFormatting.RED
                : ratio <= 0.35F ? ChatFormatting.GOLD : ChatFormatting.WHITE;
        // The state colour follows the same order as the state word, except that boosting is
        // tested before flying.
        ChatFormatting stateColor = energy <= 0 ? ChatFormatting.RED
                : boosting ? ChatFormatting.GOLD : flying ? ChatFormatting.AQUA
                : recharging ? ChatFormatting.YELLOW : ChatFormatting.GREEN;
        Component text = Component.m_237113_("When Pigs Fly  Stamina  [").m_130940_(ChatFormatting.AQUA)
                .m_7220_(Component.m_237113_(bar).m_130940_(barColor))
                .m_7220_(Component.m_237113_("]  ").m_130940_(ChatFormatting.AQUA))
                .m_7220_(Component.m_237113_(state).m_130940_(stateColor));

        Font font = minecraft.f_91062_;
        // The scale is applied between the pose calls on this line and the last line, so it
        // affects only this text.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(SCALE, SCALE, 1.0F);
        // Positions are divided by SCALE because drawing happens in scaled space. On a 480 by 270
        // screen, the text is centred in a width of 640, and y is round((270 - 76) / 0.75) = 259.
        float scaledWidth = screenWidth / SCALE;
        int x = Math.round((scaledWidth - font.m_92852_(text)) * 0.5F);
        int y = Math.round((screenHeight - 76.0F) / SCALE);
        graphics.m_280614_(font, text, x, y, 0xFFFFFFFF, true);
        graphics.m_280168_().m_85849_();
    }
}
