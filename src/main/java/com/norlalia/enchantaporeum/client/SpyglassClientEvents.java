/*
 * Narrows the field of view while the local player uses a spyglass enchanted with Magnification.
 * It scales whatever FOV value the event already carries, so other zoom effects stack underneath
 * it.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SpyglassClientEvents {
    private SpyglassClientEvents() {
    }

    @SubscribeEvent
    public static void magnification(ViewportEvent.ComputeFov event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || !minecraft.f_91074_.m_150108_()) {
            return;
        }

        ItemStack spyglass = minecraft.f_91074_.m_21211_();
        if (!spyglass.m_150930_(Items.f_151059_)) {
            return;
        }

        int level = spyglass.getEnchantmentLevel(ModEnchantments.MAGNIFICATION.get());
        if (level <= 0) {
            return;
        }

        // Levels above 3 use the level 3 factor, so level 5 gives 0.45; with an incoming FOV of
        // 70, level 2 gives 42.
        double multiplier = switch (Math.min(level, 3)) {
            case 1 -> 0.78D;
            case 2 -> 0.60D;
            default -> 0.45D;
        };
        // The 1.25 floor stops the FOV from collapsing when it is already tiny, e.g. an incoming
        // 2.0 at level 3 gives 0.9, which is raised to 1.25.
        event.setFOV(Math.max(1.25D, event.getFOV() * multiplier));
    }
}
