/*
 * Sends the parameters of a second-self activation to the client, which passes them to
 * SecondSelfClientVisuals.start on its main thread. The parameters are the caster's entity id,
 * rank, clone count, duration and two target entity ids. Encode and decode share one field order
 * that must stay aligned: a field added to one but not the other shifts every later read.
 */
package com.norlalia.enchantaporeum.network;

import com.norlalia.enchantaporeum.client.SecondSelfClientVisuals;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record SecondSelfPacket(
        int entityId,
        int rank,
        int clones,
        int durationTicks,
        int primaryTargetId,
        int secondaryTargetId) {

    public static void encode(SecondSelfPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.entityId);
        // rank and clones each travel as one byte and decode unsigned, so each must fit 0 to 255;
        // 300 would arrive as 44.
        buf.writeByte(packet.rank);
        buf.writeByte(packet.clones);
        // The remaining int fields use m_130130_, matched one for one by m_130242_ calls in
        // decode.
        buf.m_130130_(packet.durationTicks);
        buf.m_130130_(packet.primaryTargetId);
        buf.m_130130_(packet.secondaryTargetId);
    }

    public static SecondSelfPacket decode(FriendlyByteBuf buf) {
        return new SecondSelfPacket(
                buf.m_130242_(),
                buf.readUnsignedByte(),
                buf.readUnsignedByte(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130242_());
    }

    public static void handle(SecondSelfPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Only the client runs the visuals; on a server the inner supplier is never called, yet
        // the packet is still marked handled.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> SecondSelfClientVisuals.start(
                        packet.entityId,
                        packet.rank,
                        packet.clones,
                        packet.durationTicks,
                        packet.primaryTargetId,
                        packet.secondaryTargetId)));
        context.setPacketHandled(true);
    }
}
