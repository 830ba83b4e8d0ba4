/*
 * Tells the client to start the sword guard visual for an entity, for a number of ticks and a hand
 * index, deferring that call to the client's main thread.
 */
package com.norlalia.enchantaporeum.network;

import com.norlalia.enchantaporeum.client.SwordGuardClientVisuals;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record SwordGuardPacket(int entityId, int durationTicks, int hand) {

    public static void encode(SwordGuardPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.entityId);
        buf.m_130130_(packet.durationTicks);
        // hand is one byte on the wire and decodes unsigned, so only values 0 to 255 come back
        // unchanged.
        buf.writeByte(packet.hand);
    }

    public static SwordGuardPacket decode(FriendlyByteBuf buf) {
        // Reads must follow encode's order: entity id, duration, then hand.
        return new SwordGuardPacket(buf.m_130242_(), buf.m_130242_(), buf.readUnsignedByte());
    }

    public static void handle(SwordGuardPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> SwordGuardClientVisuals.start(packet.entityId, packet.durationTicks, packet.hand)));
        context.setPacketHandled(true);
    }
}
