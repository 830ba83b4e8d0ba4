/*
 * Carries one narrated line for a given player from server to clients and passes it to the client
 * narrator handler on the client's main thread.
 */
package com.norlalia.enchantaporeum.network;

import com.norlalia.enchantaporeum.client.NarratorCurseClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record NarratorBroadcastPacket(int playerId, String line, int durationTicks) {
    public static void encode(NarratorBroadcastPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.playerId);
        // decode passes the same 256; the two numbers must stay equal.
        buf.m_130072_(packet.line, 256);
        buf.m_130130_(packet.durationTicks);
    }

    public static NarratorBroadcastPacket decode(FriendlyByteBuf buf) {
        return new NarratorBroadcastPacket(buf.m_130242_(), buf.m_130136_(256), buf.m_130242_());
    }

    public static void handle(NarratorBroadcastPacket packet, Supplier<NetworkEvent.Context> supplier) {
        // The work is queued onto the main thread and runs only on a client, so a dedicated server
        // never touches the client narrator class.
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                NarratorCurseClient.receive(packet)));
        context.setPacketHandled(true);
    }
}
