/*
 * Carries a list of block positions to the client and hands them to DeadAirClientSounds.update
 * there. encode writes the count first and then one long per position, and decode reads that count
 * back before rebuilding each position, so the two methods must change together. handle defers the
 * update to the game thread and runs it only on the client dist.
 */
package com.norlalia.enchantaporeum.network;

import com.norlalia.enchantaporeum.client.DeadAirClientSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sends the player the positions of the Dead Air fields around them, each packed into one long.
 */
public record DeadAirSyncPacket(List<BlockPos> positions) {

    public static void encode(DeadAirSyncPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.positions.size());
        // m_121878_ packs each position into the long that m_122022_ in decode turns back into a
        // BlockPos; an empty list writes only the count.
        for (BlockPos pos : packet.positions) buffer.writeLong(pos.m_121878_());
    }

    public static DeadAirSyncPacket decode(FriendlyByteBuf buffer) {
        int count = buffer.m_130242_();
        List<BlockPos> positions = new ArrayList<>(count);
        for (int i = 0; i < count; i++) positions.add(BlockPos.m_122022_(buffer.readLong()));
        return new DeadAirSyncPacket(positions);
    }

    /**
     * Marking the packet handled happens at once, before the queued update runs.
     */
    public static void handle(DeadAirSyncPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> DeadAirClientSounds.update(packet.positions)));
        context.setPacketHandled(true);
    }
}
