/*
 * Sends a cooldown's display name, fill amount and ready flag to the client, which passes the
 * whole record to CooldownOverlay.update.
 */
package com.norlalia.enchantaporeum.network;

import com.norlalia.enchantaporeum.client.CooldownOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record CooldownDisplayPacket(String name, int filled, boolean ready) {
    public static void encode(CooldownDisplayPacket packet, FriendlyByteBuf buffer) {
        // The name is written with a limit of 96 and read back with m_130136_(96), so the two
        // limits must stay equal. filled goes out as one byte and is read unsigned, so only 0–255
        // survives; 256 arrives as 0.
        buffer.m_130072_(packet.name, 96);
        buffer.writeByte(packet.filled);
        buffer.writeBoolean(packet.ready);
    }

    public static CooldownDisplayPacket decode(FriendlyByteBuf buffer) {
        return new CooldownDisplayPacket(buffer.m_130136_(96), buffer.readUnsignedByte(), buffer.readBoolean());
    }

    public static void handle(CooldownDisplayPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> CooldownOverlay.update(packet)));
        context.setPacketHandled(true);
    }
}
