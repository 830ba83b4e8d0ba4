/*
 * Draws a one-line bait readout above the hotbar when the player holds a fishing rod for which
 * BaitedHookEvents reports casts. The main-hand item is used if FishingCompat accepts it as a rod;
 * otherwise the off-hand item is used. Nothing is drawn when there is no player, when f_92062_ is
 * set, or when the cast count is zero or below. The text is centred on a translucent box and
 * coloured by isLegendary.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.compat.FishingCompat;
import com.norlalia.enchantaporeum.event.BaitedHookEvents;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class BaitedHookOverlay {
    private BaitedHookOverlay() {
    }

    @SubscribeEvent
    public static void register(RegisterGuiOverlaysEvent event) {
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(), "baited_hook", BaitedHookOverlay::render);
    }

    private static void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_) {
            return;
        }

        // The main hand wins when both hands hold rods. The m_21206_ item is taken only as a
        // fallback, and the next check rejects it too if it is not a rod.
        ItemStack rod = FishingCompat.isFishingRod(minecraft.f_91074_.m_21205_()) ? minecraft.f_91074_.m_21205_() : minecraft.f_91074_.m_21206_();
        if (!FishingCompat.isFishingRod(rod) || BaitedHookEvents.casts(rod) <= 0) {
            return;
        }

        Component text = Component.m_237113_("Bait: " + BaitedHookEvents.baitName(rod)
                + "  \u2022  " + BaitedHookEvents.casts(rod) + " casts");
        int x = (screenWidth - minecraft.f_91062_.m_92852_(text)) / 2;
        // The text sits 82 pixels above the bottom of the screen. The box behind it is padded 4 on
        // each side, 3 above, and 2 below the font's line height.
        int y = screenHeight - 82;
        graphics.m_280509_(x - 4, y - 3, x + minecraft.f_91062_.m_92852_(text) + 4, y + minecraft.f_91062_.f_92710_ + 2, 0x88000000);
        graphics.m_280614_(minecraft.f_91062_, text, x, y, BaitedHookEvents.isLegendary(rod) ? 0xFFFF78FF : 0xFF65E8E8, true);
    }
}
