/*
 * Listens for LevelEvent.Unload on the Forge bus and empties ClientCauldronTints only for levels
 * where m_5776_ is true, so other unloads leave the colours alone.
 */
package com.norlalia.enchantaporeum.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Clears the client tint cache when a client level unloads. */
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientCauldronTintLifecycle {
    private ClientCauldronTintLifecycle() {}

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        if (event.getLevel().m_5776_()) ClientCauldronTints.clear();
    }
}
