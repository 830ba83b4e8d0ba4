/*
 * Carries three doubles from the server to the client, where ClientElytraMotion.apply receives
 * them on the game thread. encode and decode must keep the same x, y, z order; decode gets that
 * order because Java evaluates constructor arguments left to right. The nested lambdas in handle
 * mean the client class is only touched when running on the client dist.
 */
package com.norlalia.enchantaporeum.network;

import com.norlalia.enchantaporeum.client.ClientElytraMotion;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sets the receiving player's own velocity, since the client owns its player's motion.
 */
public record ElytraMotionPacket(double x, double y, double z) {

    public static void encode(ElytraMotionPacket packet, FriendlyByteBuf buffer) {
        buffer.writeDouble(packet.x);
        buffer.writeDouble(packet.y);
        buffer.writeDouble(packet.z);
    }

    public static ElytraMotionPacket decode(FriendlyByteBuf buffer) {
        return new ElytraMotionPacket(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
    }

    public static void handle(ElytraMotionPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientElytraMotion.apply(packet.x, packet.y, packet.z)));
        context.setPacketHandled(true);
    }
}
