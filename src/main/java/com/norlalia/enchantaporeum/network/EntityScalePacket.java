/*
 * Sends a single scale factor for an entity id to the client, where NameTagScaleRenderer.apply
 * receives both values.
 */
package com.norlalia.enchantaporeum.network;

import com.norlalia.enchantaporeum.client.NameTagScaleRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record EntityScalePacket(int entityId, float scale) {
    public static void encode(EntityScalePacket packet, FriendlyByteBuf buffer) {
        // The id goes through m_130130_ and m_130242_, and the scale as a plain float, read back
        // in the same order.
        buffer.m_130130_(packet.entityId);
        buffer.writeFloat(packet.scale);
    }

    public static EntityScalePacket decode(FriendlyByteBuf buffer) {
        return new EntityScalePacket(buffer.m_130242_(), buffer.readFloat());
    }

    public static void handle(EntityScalePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Runs only when the receiving side is a client, so the renderer is never loaded on a
        // dedicated server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> NameTagScaleRenderer.apply(packet.entityId, packet.scale)));
        context.setPacketHandled(true);
    }
}
