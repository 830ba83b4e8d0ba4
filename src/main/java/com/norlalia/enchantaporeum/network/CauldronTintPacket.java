/*
 * Tells the client to set or clear a tint for the cauldron at a position packed into a long, by
 * passing the position, color and visibility to ClientCauldronTints.update.
 */
package com.norlalia.enchantaporeum.network;

import com.norlalia.enchantaporeum.client.ClientCauldronTints;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record CauldronTintPacket(long position, int color, boolean visible) {
    public static void encode(CauldronTintPacket packet, FriendlyByteBuf buffer) {
        // Fields are written and read in the same fixed order (long, int, boolean), and the color
        // keeps all 32 bits of the int.
        buffer.writeLong(packet.position);
        buffer.writeInt(packet.color);
        buffer.writeBoolean(packet.visible);
    }

    public static CauldronTintPacket decode(FriendlyByteBuf buffer) {
        return new CauldronTintPacket(buffer.readLong(), buffer.readInt(), buffer.readBoolean());
    }

    public static void handle(CauldronTintPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The update runs only on a client, through DistExecutor, so the client tint class is
        // never touched on a dedicated server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientCauldronTints.update(packet.position(), packet.color(), packet.visible())));
        context.setPacketHandled(true);
    }
}
