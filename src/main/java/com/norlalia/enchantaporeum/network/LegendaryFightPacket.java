/*
 * Carries one snapshot of a legendary fishing fight from server to client and hands it to the
 * client overlay and visuals. encode writes the sixteen components in declaration order, decode
 * reads them back in that same order, and handle applies the result on the client's main thread,
 * updating the overlay before the visuals.
 */
package com.norlalia.enchantaporeum.network;

import com.norlalia.enchantaporeum.client.LegendaryFishingClientVisuals;
import com.norlalia.enchantaporeum.client.LegendaryFishingOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record LegendaryFightPacket(int hookId, int status, int medium, float control, float tension, int strikes, int allowedStrikes, int ticksRemaining, int completedRuns, int requiredRuns, float visualScale, String name, String species, int weightTenths, int lengthTenths, int escapes) {
    /**
     * Values of status; only REEL, RUN, PERFECT and BRACE count as active(). Like medium below,
     * status travels as one byte, so new values must stay within 0 to 255.
     */
    public static final int HIDDEN = 0, REEL = 1, RUN = 2, PERFECT = 3, LANDED = 4, ESCAPED = 5, BRACE = 6;
    public static final int WATER = 0, LAVA = 1, VOID = 2, SNOW = 3;
    /**
     * Each write must keep its position and kind in step with decode, or every later field is
     * misread. Byte-sized fields wrap: a strikes of 300 arrives as 44, and -1 arrives as 255.
     */
    public static void encode(LegendaryFightPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.hookId);
        buffer.writeByte(packet.status);
        buffer.writeByte(packet.medium);
        buffer.writeFloat(packet.control);
        buffer.writeFloat(packet.tension);
        buffer.writeByte(packet.strikes);
        buffer.writeByte(packet.allowedStrikes);
        buffer.m_130130_(packet.ticksRemaining);
        buffer.m_130130_(packet.completedRuns);
        buffer.m_130130_(packet.requiredRuns);
        buffer.writeFloat(packet.visualScale);
        // The 96 here and the 64 below are passed again to the matching reads in decode; each pair
        // must stay equal.
        buffer.m_130072_(packet.name, 96);
        buffer.m_130072_(packet.species, 64);
        buffer.m_130130_(packet.weightTenths);
        buffer.m_130130_(packet.lengthTenths);
        buffer.m_130130_(packet.escapes);
    }
    /**
     * Relies on Java evaluating constructor arguments left to right, so the reads happen in
     * exactly encode's write order.
     */
    public static LegendaryFightPacket decode(FriendlyByteBuf buffer) { return new LegendaryFightPacket(buffer.m_130242_(), buffer.readUnsignedByte(), buffer.readUnsignedByte(), buffer.readFloat(), buffer.readFloat(), buffer.readUnsignedByte(), buffer.readUnsignedByte(), buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(), buffer.readFloat(), buffer.m_130136_(96), buffer.m_130136_(64), buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_()); }
    public static void handle(LegendaryFightPacket packet, Supplier<NetworkEvent.Context> contextSupplier) { NetworkEvent.Context context = contextSupplier.get(); context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> { LegendaryFishingOverlay.update(packet); LegendaryFishingClientVisuals.update(packet); })); context.setPacketHandled(true); }
    public boolean active() { return status == REEL || status == RUN || status == PERFECT || status == BRACE; }
}
