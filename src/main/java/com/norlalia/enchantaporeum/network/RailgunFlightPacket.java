/*
 * Carries an entity id, a charge count and a long seed to the client, where handling starts the
 * railgun flight effects on the client's main thread. The three fields are written and read in one
 * fixed order, so encode and decode must change together.
 */
package com.norlalia.enchantaporeum.network;

import com.norlalia.enchantaporeum.client.RailgunFlightEffects;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record RailgunFlightPacket(int entityId, int charges, long seed) {

    public static void encode(RailgunFlightPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.entityId);
        // charges goes out as a single byte and decode reads it unsigned, so only 0 to 255 survive
        // unchanged; 256 would arrive as 0.
        buf.writeByte(packet.charges);
        buf.writeLong(packet.seed);
    }

    public static RailgunFlightPacket decode(FriendlyByteBuf buf) {
        return new RailgunFlightPacket(buf.m_130242_(), buf.readUnsignedByte(), buf.readLong());
    }

    public static void handle(RailgunFlightPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Work is queued onto the main thread instead of running here, and unsafeRunWhenOn calls
        // the effects only on the client dist.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> RailgunFlightEffects.start(packet)));
        context.setPacketHandled(true);
    }
}
