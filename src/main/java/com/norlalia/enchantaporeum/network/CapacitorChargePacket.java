/*
 * Sends a capacitor's charge count, capacity and visibility to the client, where the handler
 * passes the whole record to CapacitorOverlay.update.
 */
package com.norlalia.enchantaporeum.network;

import com.norlalia.enchantaporeum.client.CapacitorOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record CapacitorChargePacket(int charges, int capacity, boolean visible) {
    public static void encode(CapacitorChargePacket packet, FriendlyByteBuf buffer) {
        // Charges and capacity travel as one byte each and are read back unsigned, so only 0–255
        // round-trips; 300 arrives as 44 and -1 as 255.
        buffer.writeByte(packet.charges);
        buffer.writeByte(packet.capacity);
        buffer.writeBoolean(packet.visible);
    }

    public static CapacitorChargePacket decode(FriendlyByteBuf buffer) {
        return new CapacitorChargePacket(buffer.readUnsignedByte(), buffer.readUnsignedByte(), buffer.readBoolean());
    }

    public static void handle(CapacitorChargePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // unsafeRunWhenOn runs the update only on the client distribution, and the nested supplier
        // keeps the overlay class from loading on a dedicated server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> CapacitorOverlay.update(packet)));
        context.setPacketHandled(true);
    }
}
