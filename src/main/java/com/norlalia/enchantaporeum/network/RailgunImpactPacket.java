/*
 * Carries an impact point, a direction, a charge count and a seed to the client, and passes the
 * whole record to RailgunImpactEffects.start on the game thread. The wire layout is six doubles,
 * then the charges, then the seed as a long. decode reads them back in exactly that sequence, so a
 * new field has to go into both methods at the same place.
 */
package com.norlalia.enchantaporeum.network;

import com.norlalia.enchantaporeum.client.RailgunImpactEffects;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent to clients near a railgun impact to start its effects at the point, along the direction.
 */
public record RailgunImpactPacket(Vec3 position, Vec3 direction, int charges, long seed) {

    public static void encode(RailgunImpactPacket packet, FriendlyByteBuf buf) {
        buf.writeDouble(packet.position.f_82479_);
        buf.writeDouble(packet.position.f_82480_);
        buf.writeDouble(packet.position.f_82481_);
        buf.writeDouble(packet.direction.f_82479_);
        buf.writeDouble(packet.direction.f_82480_);
        buf.writeDouble(packet.direction.f_82481_);
        // decode reads this value with m_130242_, the same pairing the Dead Air packet uses for
        // its count.
        buf.m_130130_(packet.charges);
        buf.writeLong(packet.seed);
    }

    public static RailgunImpactPacket decode(FriendlyByteBuf buf) {
        // Both Vec3 constructors take their three doubles in the order they were written, since
        // arguments are evaluated left to right.
        Vec3 position = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        Vec3 direction = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        return new RailgunImpactPacket(position, direction, buf.m_130242_(), buf.readLong());
    }

    public static void handle(RailgunImpactPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> RailgunImpactEffects.start(packet)));
        context.setPacketHandled(true);
    }
}
