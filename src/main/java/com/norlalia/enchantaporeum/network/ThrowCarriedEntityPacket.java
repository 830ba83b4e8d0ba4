/*
 * Asks the server, with an empty payload, to make the sending player throw what they carry through
 * PickUpEvents.throwCarried. handle queues the work on the server thread, reads the sender there,
 * and skips the call when getSender returns null.
 */
package com.norlalia.enchantaporeum.network;

import com.norlalia.enchantaporeum.event.PickUpEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Asks the server to throw whatever the sender carries; the server repeats every check itself.
 */
public record ThrowCarriedEntityPacket() {

    public static void encode(ThrowCarriedEntityPacket packet, FriendlyByteBuf buffer) {
    }

    public static ThrowCarriedEntityPacket decode(FriendlyByteBuf buffer) {
        return new ThrowCarriedEntityPacket();
    }

    public static void handle(ThrowCarriedEntityPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) PickUpEvents.throwCarried(player);
        });
        // The packet is marked handled straight away, before the queued task runs.
        context.setPacketHandled(true);
    }
}
