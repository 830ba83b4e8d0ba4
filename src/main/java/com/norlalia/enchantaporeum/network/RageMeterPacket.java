/*
 * Carries one rage meter state to a client and passes it to the rage overlay on the client's main
 * thread.
 */
package com.norlalia.enchantaporeum.network;

import com.norlalia.enchantaporeum.client.RageOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record RageMeterPacket(int filled, int percent, int phase, int ticksRemaining) {
    public static void encode(RageMeterPacket packet, FriendlyByteBuf buf) {
        // filled, percent and phase are each one byte read back unsigned, so they keep only 0 to
        // 255: a percent of 100 arrives unchanged, but -1 would arrive as 255.
        buf.writeByte(packet.filled);
        buf.writeByte(packet.percent);
        buf.writeByte(packet.phase);
        buf.m_130130_(packet.ticksRemaining);
    }

    public static RageMeterPacket decode(FriendlyByteBuf buf) {
        return new RageMeterPacket(buf.readUnsignedByte(), buf.readUnsignedByte(),
                buf.readUnsignedByte(), buf.m_130242_());
    }

    public static void handle(RageMeterPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Queued onto the main thread and run only on a client, so a dedicated server never
        // reaches the overlay class.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> RageOverlay.update(packet)));
        context.setPacketHandled(true);
    }
}
