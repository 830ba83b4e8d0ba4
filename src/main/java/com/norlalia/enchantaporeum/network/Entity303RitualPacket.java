/*
 * Carries a ritual origin as three doubles to the client, where Entity303RitualVisuals.start runs
 * on the game thread. The written order x, y, z must match the read order, which holds because
 * decode's arguments are evaluated left to right. handle marks the packet handled unconditionally,
 * even on a server dist where the queued call does nothing.
 */
package com.norlalia.enchantaporeum.network;

import com.norlalia.enchantaporeum.client.Entity303RitualVisuals;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Starts the ritual visuals on nearby clients at the exact origin.
 */
public record Entity303RitualPacket(double x, double y, double z) {

    public static void encode(Entity303RitualPacket packet, FriendlyByteBuf buffer) {
        buffer.writeDouble(packet.x);
        buffer.writeDouble(packet.y);
        buffer.writeDouble(packet.z);
    }

    public static Entity303RitualPacket decode(FriendlyByteBuf buffer) {
        return new Entity303RitualPacket(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
    }

    public static void handle(Entity303RitualPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> Entity303RitualVisuals.start(packet.x, packet.y, packet.z)));
        context.setPacketHandled(true);
    }
}
