/*
 * Requests sent from the client arrive here on the server, where each action number is checked and
 * routed to one of the sword or pig event methods. A per-player persistent tag for each action
 * records the last tick that action ran, so a repeat of the same action within that tick is
 * dropped. All checks and dispatch run inside the queued work, after the sender has been resolved
 * from the context.
 */
package com.norlalia.enchantaporeum.network;

import com.norlalia.enchantaporeum.event.BladeWaveEvents;
import com.norlalia.enchantaporeum.event.SecondSelfEvents;
import com.norlalia.enchantaporeum.event.SwordArcaneEvents;
import com.norlalia.enchantaporeum.event.SwordCombatEvents;
import com.norlalia.enchantaporeum.event.WhenBoarsSoarEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client request to trigger a sword technique; handled on the server at most once per action per tick. */
public record SwordTechniquePacket(int action) {

    /**
     * Action ids form the contiguous range 0 to 9; handle rejects anything below EARTHSPLITTER or
     * above PIG_CRASH, so a new action past 9 also needs that upper bound moved.
     */
    public static final int EARTHSPLITTER = 0;
    public static final int JUDGEMENT = 1;
    public static final int BLADE_WAVE = 2;
    public static final int CROSSCUT_LEFT = 3;
    public static final int CROSSCUT_MIDDLE = 4;
    public static final int CROSSCUT_RIGHT = 5;
    public static final int SECOND_SELF = 6;
    public static final int PIG_BOOST = 7;
    public static final int PIG_FLIGHT_TOGGLE = 8;
    public static final int PIG_CRASH = 9;

    public static void encode(SwordTechniquePacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.action);
    }

    public static SwordTechniquePacket decode(FriendlyByteBuf buf) {
        return new SwordTechniquePacket(buf.m_130242_());
    }

    public static void handle(SwordTechniquePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // A null sender leaves no player to act for, so the request is dropped, as are
            // out-of-range actions and players failing the m_6084_ or m_5833_ checks.
            ServerPlayer player = context.getSender();
            if (player == null || !player.m_6084_() || player.m_5833_()
                    || packet.action < EARTHSPLITTER || packet.action > PIG_CRASH) {
                return;
            }
            // Each action gets its own tag, such as EnchantaporeumTechniqueRequest2 for
            // BLADE_WAVE, so different techniques in the same tick do not block each other.
            String requestKey = "EnchantaporeumTechniqueRequest" + packet.action;
            long now = player.m_9236_().m_46467_();
            // A second request for the same action on the same tick finds the stored value equal
            // to now and returns; a request on a later tick simply overwrites the tag.
            if (player.getPersistentData().m_128441_(requestKey)
                    && player.getPersistentData().m_128454_(requestKey) == now) {
                return;
            }
            // The tick is stored before dispatch, so the duplicate check holds even if the
            // technique call that follows throws.
            player.getPersistentData().m_128356_(requestKey, now);
            if (packet.action == EARTHSPLITTER) {
                SwordArcaneEvents.activateEarthsplitter(player);
            } else if (packet.action == JUDGEMENT) {
                SwordArcaneEvents.activateJudgement(player);
            } else if (packet.action == BLADE_WAVE) {
                BladeWaveEvents.remoteSwing(player);
            } else if (packet.action == CROSSCUT_LEFT) {
                // The three crosscut actions share one method and differ only in the direction
                // argument: -1, 0 or 1.
                SwordCombatEvents.noteCrosscutDirection(player, -1);
            } else if (packet.action == CROSSCUT_MIDDLE) {
                SwordCombatEvents.noteCrosscutDirection(player, 0);
            } else if (packet.action == CROSSCUT_RIGHT) {
                SwordCombatEvents.noteCrosscutDirection(player, 1);
            } else if (packet.action == SECOND_SELF) {
                SecondSelfEvents.activate(player);
            } else if (packet.action == PIG_BOOST) {
                WhenBoarsSoarEvents.activateBoost(player);
            } else if (packet.action == PIG_FLIGHT_TOGGLE) {
                WhenBoarsSoarEvents.activateFlightToggle(player);
            } else if (packet.action == PIG_CRASH) {
                WhenBoarsSoarEvents.activateCrash(player);
            }
        });
        // The packet is marked handled at once; the queued lambda still runs later on the main
        // thread.
        context.setPacketHandled(true);
    }
}
