/*
 * Tells the client to turn a block highlight on or off at a position packed into a long. The
 * client rebuilds the BlockPos with BlockPos.m_122022_ and hands it, with the flag, to
 * TombRaiderClientHighlight.set on its main thread.
 */
package com.norlalia.enchantaporeum.network;

import com.norlalia.enchantaporeum.client.TombRaiderClientHighlight;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record TombRaiderHighlightPacket(long blockPos, boolean active) {

    public static void encode(TombRaiderHighlightPacket packet, FriendlyByteBuf buf) {
        // The position stays a raw eight-byte long on the wire, followed by the one-byte boolean,
        // and decode reads them back in that order.
        buf.writeLong(packet.blockPos);
        buf.writeBoolean(packet.active);
    }

    public static TombRaiderHighlightPacket decode(FriendlyByteBuf buf) {
        return new TombRaiderHighlightPacket(buf.readLong(), buf.readBoolean());
    }

    public static void handle(TombRaiderHighlightPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> TombRaiderClientHighlight.set(
                        BlockPos.m_122022_(packet.blockPos), packet.active)));
        context.setPacketHandled(true);
    }
}
