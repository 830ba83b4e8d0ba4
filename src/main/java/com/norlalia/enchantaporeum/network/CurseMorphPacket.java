/*
 * Sends a scale change for an entity to the client, with three per-axis factors and a duration in
 * ticks, which CurseMorphRenderer.apply receives as the whole record.
 */
package com.norlalia.enchantaporeum.network;

import com.norlalia.enchantaporeum.client.CurseMorphRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record CurseMorphPacket(int entityId, float xScale, float yScale, float zScale, int durationTicks) {
    public static void encode(CurseMorphPacket packet, FriendlyByteBuf buffer) {
        // Both int fields use m_130130_ on write and m_130242_ on read, and the five fields must
        // be read in the order they were written: id, x, y, z, duration.
        buffer.m_130130_(packet.entityId());
        buffer.writeFloat(packet.xScale());
        buffer.writeFloat(packet.yScale());
        buffer.writeFloat(packet.zScale());
        buffer.m_130130_(packet.durationTicks());
    }

    public static CurseMorphPacket decode(FriendlyByteBuf buffer) {
        return new CurseMorphPacket(buffer.m_130242_(), buffer.readFloat(), buffer.readFloat(), buffer.readFloat(), buffer.m_130242_());
    }

    public static void handle(CurseMorphPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> CurseMorphRenderer.apply(packet)));
        context.setPacketHandled(true);
    }
}
