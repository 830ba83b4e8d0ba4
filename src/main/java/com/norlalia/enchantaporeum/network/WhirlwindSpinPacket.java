/*
 * Carries an entity id, a spin count and a duration in ticks so the client can start
 * WhirlwindClientSpin for that entity on its main thread.
 */
package com.norlalia.enchantaporeum.network;

import com.norlalia.enchantaporeum.client.WhirlwindClientSpin;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record WhirlwindSpinPacket(int entityId, int spins, int durationTicks) {

    public static void encode(WhirlwindSpinPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.entityId);
        // spins is squeezed into one byte and decoded unsigned, so it must lie in 0 to 255; -1
        // would arrive as 255.
        buf.writeByte(packet.spins);
        buf.m_130130_(packet.durationTicks);
    }

    public static WhirlwindSpinPacket decode(FriendlyByteBuf buf) {
        return new WhirlwindSpinPacket(buf.m_130242_(), buf.readUnsignedByte(), buf.m_130242_());
    }

    public static void handle(WhirlwindSpinPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The client entry point is referenced only inside the nested supplier, which
        // unsafeRunWhenOn runs only on the client.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> WhirlwindClientSpin.start(packet.entityId, packet.spins, packet.durationTicks)));
        context.setPacketHandled(true);
    }
}
