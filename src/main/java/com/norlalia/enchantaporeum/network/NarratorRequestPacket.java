/*
 * Sends a small kind code and a subject string from client to server, where they are handed, on
 * the server thread, to the narrator curse events together with the sending player.
 */
package com.norlalia.enchantaporeum.network;

import com.norlalia.enchantaporeum.event.CurseOfTheNarratorEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client-to-server bridge for context gathered on the client. */
public record NarratorRequestPacket(int kind, String subject) {
    public static void encode(NarratorRequestPacket packet, FriendlyByteBuf buf) {
        // kind goes out as one byte and comes back unsigned, so only 0 to 255 survive; -1 would
        // arrive as 255. The 80 matches the one in decode.
        buf.writeByte(packet.kind);
        buf.m_130072_(packet.subject, 80);
    }

    public static NarratorRequestPacket decode(FriendlyByteBuf buf) {
        return new NarratorRequestPacket(buf.readUnsignedByte(), buf.m_130136_(80));
    }

    public static void handle(NarratorRequestPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            // getSender is null when no player sent the packet; in that case the request is
            // dropped.
            ServerPlayer player = context.getSender();
            if (player != null) CurseOfTheNarratorEvents.clientObservation(player, packet.kind, packet.subject);
        });
        context.setPacketHandled(true);
    }
}
