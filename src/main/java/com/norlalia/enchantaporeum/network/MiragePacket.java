/*
 * Tells clients that an entity's mirage has started, with its level and duration, and starts the
 * client visuals for it; encode and decode keep the same field order.
 */
package com.norlalia.enchantaporeum.network;

import com.norlalia.enchantaporeum.client.MirageClientVisuals;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record MiragePacket(int entityId, int level, int durationTicks) {
    public static void encode(MiragePacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.entityId);
        // level is written as one byte and read back unsigned, so only 0 to 255 survive; -1 would
        // arrive as 255.
        buffer.writeByte(packet.level);
        buffer.m_130130_(packet.durationTicks);
    }

    public static MiragePacket decode(FriendlyByteBuf buffer) {
        return new MiragePacket(buffer.m_130242_(), buffer.readUnsignedByte(), buffer.m_130242_());
    }

    public static void handle(MiragePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The work is queued onto the main thread and runs only when on the client, so a dedicated
        // server never reaches the client visuals class.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> MirageClientVisuals.start(packet.entityId, packet.level, packet.durationTicks)));
        context.setPacketHandled(true);
    }
}
