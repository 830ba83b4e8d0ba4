/*
 * Carries one ItemStack from server to client. encode and decode must read and write the same
 * single field in the same order. handle defers the client-only animation call to the main thread.
 */
package com.norlalia.enchantaporeum.network;

import com.norlalia.enchantaporeum.client.ClientPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Tells the saved player's client to play the activation animation with the given stack.
 */
public record CurseOfUndyingActivationPacket(ItemStack stack) {

    public static void encode(CurseOfUndyingActivationPacket packet, FriendlyByteBuf buffer) {
        // decode reads the stack back in this same form, the only field in the packet.
        buffer.m_130055_(packet.stack);
    }

    public static CurseOfUndyingActivationPacket decode(FriendlyByteBuf buffer) {
        return new CurseOfUndyingActivationPacket(buffer.m_130267_());
    }

    public static void handle(CurseOfUndyingActivationPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The work is queued rather than run at once. DistExecutor runs the inner supplier only on
        // the client, so a dedicated server never reaches ClientPacketHandlers.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandlers.showCurseOfUndying(packet.stack)));
        // Marked handled straight away; the queued work runs later.
        context.setPacketHandled(true);
    }
}
