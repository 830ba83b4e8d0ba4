/*
 * Client-side effects of two pumpkin head enchantments. The overlay handler suppresses the vanilla
 * helmet overlay when the player's head has EYEHOLES. At the end of each client tick, the
 * jacklight handler keeps a single light block near the player while JACKLIGHT is active. It
 * records where that block was placed in ownedLevel and ownedLight, so clear() can remove only
 * that block.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.event.PumpkinArmorEvents;
import com.norlalia.enchantaporeum.registry.PumpkinEnchantments;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PumpkinClientEvents {
    /**
     * ownedLevel and ownedLight are set together after a placement and reset together in clear(),
     * so they describe at most one light block.
     */
    private static Level ownedLevel;
    private static BlockPos ownedLight;

    private PumpkinClientEvents() {
    }

    @SubscribeEvent
    public static void overlay(RenderGuiOverlayEvent.Pre event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || event.getOverlay() != VanillaGuiOverlay.HELMET.type()) {
            return;
        }
        // The EYEHOLES check uses baseHeadLevel, while the light uses headLevel.
        if (PumpkinArmorEvents.baseHeadLevel(mc.f_91074_, PumpkinEnchantments.EYEHOLES) > 0) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void jacklight(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the light is updated once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // Without a player or world, or when m_91104_ is true, any light that was placed is
        // removed.
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.m_91104_()) {
            clear();
            return;
        }

        int rank = PumpkinArmorEvents.headLevel(mc.f_91074_, PumpkinEnchantments.JACKLIGHT);
        if (rank <= 0) {
            clear();
            return;
        }

        BlockPos desired = BlockPos.m_274561_(mc.f_91074_.m_20185_(), mc.f_91074_.m_20188_(), mc.f_91074_.m_20189_());
        // If the owned light still stands at the wanted spot in the same level, nothing is
        // changed, so the block is not re-placed every tick.
        if (ownedLevel == mc.f_91073_ && desired.equals(ownedLight)
                && mc.f_91073_.m_8055_(desired).m_60713_(Blocks.f_152480_)) {
            return;
        }

        // The old light is removed before a new one is placed, so at most one exists at a time.
        clear();
        // The light block needs air; fall back to the body position when the eye position is occupied.
        if (!mc.f_91073_.m_8055_(desired).m_60795_()) {
            desired = mc.f_91074_.m_20183_();
        }
        // If both spots are occupied, no light is placed and ownership stays empty, so the next
        // tick tries again.
        if (!mc.f_91073_.m_8055_(desired).m_60795_()) {
            return;
        }
        // The light level is min(15, 11 + rank): rank 1 gives 12, and rank 4 or higher gives 15.
        mc.f_91073_.m_7731_(desired, Blocks.f_152480_.m_49966_()
                .m_61124_(LightBlock.f_153657_, Math.min(15, 11 + rank)), 2 | 16);
        ownedLevel = mc.f_91073_;
        ownedLight = desired.m_7949_();
    }

    /**
     * The block is removed only if the light block is still there, so anything that has replaced
     * it survives. The fields are reset in every case.
     */
    private static void clear() {
        if (ownedLevel != null && ownedLight != null && ownedLevel.m_8055_(ownedLight).m_60713_(Blocks.f_152480_)) {
            ownedLevel.m_7471_(ownedLight, false);
        }
        ownedLevel = null;
        ownedLight = null;
    }
}
