/*
 * Tells the client, through DecapitationRenderer.mark, to mark an entity for a decapitation effect
 * lasting the given number of ticks.
 */
package com.norlalia.enchantaporeum.network;

import com.norlalia.enchantaporeum.client.DecapitationRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record DecapitationVisualPacket(int entityId, int ticks) {
    public static void encode(DecapitationVisualPacket packet, FriendlyByteBuf buffer) {
        // Both ints are written with m_130130_ and read with m_130242_ in the same order, entity
        // id first.
        buffer.m_130130_(packet.entityId);
        buffer.m_130130_(packet.ticks);
    }

    public static DecapitationVisualPacket decode(FriendlyByteBuf buffer) {
        return new DecapitationVisualPacket(buffer.m_130242_(), buffer.m_130242_());
    }

    public static void handle(DecapitationVisualPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Runs only on a client; the nested supplier keeps DecapitationRenderer from loading on a
        // dedicated server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DecapitationRenderer.mark(packet.entityId, packet.ticks)));
        context.setPacketHandled(true);
    }
}
