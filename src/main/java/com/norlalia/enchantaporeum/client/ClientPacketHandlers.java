package com.norlalia.enchantaporeum.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

public final class ClientPacketHandlers {
    private ClientPacketHandlers() {
    }

    /**
     * Passes the stack straight to a client-side call; this method does no checks of its own.
     */
    public static void showCurseOfUndying(ItemStack stack) {
        Minecraft.m_91087_().f_91063_.m_109113_(stack);
    }
}
