package com.norlalia.enchantaporeum.network;

import com.norlalia.enchantaporeum.event.TomahawkEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Asks the server to call back the sender's thrown Tomahawk axe. It carries no fields; the player
 * is always the sender.
 */
public record RecallTomahawkPacket() {

    /**
     * Nothing is written: who sent the packet is its only data.
     */
    public static void encode(RecallTomahawkPacket packet, FriendlyByteBuf buffer) {
    }

    public static RecallTomahawkPacket decode(FriendlyByteBuf buffer) {
        return new RecallTomahawkPacket();
    }

    public static void handle(RecallTomahawkPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // Null when no server player sent the packet; the recall is then skipped.
            ServerPlayer player = context.getSender();
            if (player != null) TomahawkEvents.recall(player);
        });
        context.setPacketHandled(true);
    }
}
