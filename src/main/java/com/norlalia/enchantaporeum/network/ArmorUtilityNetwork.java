/*
 * Carries player input from the client to the server over one channel. The static send methods
 * wrap each request in a packet record and send it, and each record's handler runs on the server's
 * main thread, finds the sender and hands the request to an event class. Four of the five handlers
 * first pass through acceptPacket, which keeps the time of the last accepted packet of each kind
 * in the player's persistent data and drops packets that arrive too soon. A Yeeticus throw is a
 * two-step exchange: a charge packet starts or cancels a charge, and a later throw packet ends it
 * through finishCharge. Nothing can be sent or received until commonSetup has registered the
 * messages.
 */
package com.norlalia.enchantaporeum.network;

import com.norlalia.enchantaporeum.event.ArmorUtilityStorage;
import com.norlalia.enchantaporeum.event.ChainmailQuiverStorage;
import com.norlalia.enchantaporeum.event.HorseArmorEvents;
import com.norlalia.enchantaporeum.event.ReliquaryStorage;
import com.norlalia.enchantaporeum.event.UniversalArmorEnchantmentEvents;
import com.norlalia.enchantaporeum.event.YeeticusEvents;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ArmorUtilityNetwork {
    /**
     * Keys into the player's persistent data, one per packet kind; each holds the time value of
     * the last accepted packet of that kind, for acceptPacket.
     */
    private static final String LAST_ACTION_PACKET = "EnchantaporeumLastArmorActionPacket";
    private static final String LAST_YEETICUS_PACKET = "EnchantaporeumLastYeeticusPacket";
    private static final String LAST_EXTRA_JUMP_PACKET = "EnchantaporeumLastExtraJumpPacket";
    private static final String LAST_SEISMIC_HORSE_PACKET = "EnchantaporeumLastSeismicHorsePacket";

    /**
     * Action codes carried by ActionPacket; the handler compares the received byte against these,
     * so the client and server must agree on the values.
     */
    public static final byte TOOLBELT_PRIMARY = 0;
    public static final byte TOOLBELT_SECONDARY = 1;
    public static final byte OPEN_BACKPACK = 2;
    public static final byte OPEN_QUIVER = 3;
    public static final byte OPEN_RELIQUARY = 4;
    /**
     * Both version predicates accept a peer only when its string equals this one, so a client and
     * server with different values refuse each other's channel.
     */
    private static final String PROTOCOL = "3";
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(ResourceLocation.fromNamespaceAndPath("enchantaporeum", "armor_utility"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    private ArmorUtilityNetwork() {
    }

    @SubscribeEvent
    public static void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers registration to the main thread after setup. The numbers are the ids
        // sent on the wire to pick the decoder, so each class must keep the same id on both sides;
        // they do not follow the order of the record declarations (the throw packet is 1, the
        // charge packet is 4). Every message is marked PLAY_TO_SERVER.
        event.enqueueWork(() -> {
            CHANNEL.registerMessage(0, ActionPacket.class, ActionPacket::encode, ActionPacket::decode, ActionPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
            CHANNEL.registerMessage(1, YeeticusThrowPacket.class, YeeticusThrowPacket::encode, YeeticusThrowPacket::decode, YeeticusThrowPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
            CHANNEL.registerMessage(2, ExtraJumpPacket.class, ExtraJumpPacket::encode, ExtraJumpPacket::decode, ExtraJumpPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
            CHANNEL.registerMessage(3, SeismicHorseJumpPacket.class, SeismicHorseJumpPacket::encode, SeismicHorseJumpPacket::decode, SeismicHorseJumpPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
            CHANNEL.registerMessage(4, YeeticusChargePacket.class, YeeticusChargePacket::encode, YeeticusChargePacket::decode, YeeticusChargePacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        });
    }

    public static void send(byte action) {
        CHANNEL.sendToServer(new ActionPacket(action));
    }

    /**
     * The hand travels as a byte, 1 for the off hand and 0 otherwise; the throw handler turns 1
     * back into OFF_HAND and any other value into MAIN_HAND. The true flag starts a charge, and
     * cancelYeeticusCharge sends false instead.
     */
    public static void startYeeticusCharge(byte mode, InteractionHand hand) {
        CHANNEL.sendToServer(new YeeticusChargePacket(mode, (byte) (hand == InteractionHand.OFF_HAND ? 1 : 0), true));
    }

    public static void cancelYeeticusCharge(byte mode, InteractionHand hand) {
        CHANNEL.sendToServer(new YeeticusChargePacket(mode, (byte) (hand == InteractionHand.OFF_HAND ? 1 : 0), false));
    }

    /**
     * Mode 0 is a drop and sends a fixed hand byte of 0. Mode 1, from sendYeeticusEquipment,
     * carries the real hand and always sends wholeStack as false.
     */
    public static void sendYeeticusDrop(int chargeTicks, boolean wholeStack) {
        CHANNEL.sendToServer(new YeeticusThrowPacket((byte) 0, (byte) 0, chargeTicks, wholeStack));
    }

    public static void sendYeeticusEquipment(InteractionHand hand, int chargeTicks) {
        CHANNEL.sendToServer(new YeeticusThrowPacket((byte) 1, (byte) (hand == InteractionHand.OFF_HAND ? 1 : 0), chargeTicks, false));
    }

    public static void sendExtraJump() {
        CHANNEL.sendToServer(new ExtraJumpPacket());
    }

    public static void sendSeismicHorseJump(int horseId) {
        CHANNEL.sendToServer(new SeismicHorseJumpPacket(horseId));
    }

    public record ActionPacket(byte action) {
        private static void encode(ActionPacket packet, FriendlyByteBuf buffer) {
            buffer.writeByte(packet.action);
        }

        private static ActionPacket decode(FriendlyByteBuf buffer) {
            return new ActionPacket(buffer.readByte());
        }

        private static void handle(ActionPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                if (player == null) return;
                // The rate limit is applied before the action is examined, so an unknown action
                // byte still uses up the three-tick window and then does nothing.
                if (!acceptPacket(player, LAST_ACTION_PACKET, 3L)) return;
                if (packet.action == OPEN_BACKPACK) {
                    ArmorUtilityStorage.openBackpack(player);
                } else if (packet.action == OPEN_QUIVER) {
                    ChainmailQuiverStorage.open(player);
                } else if (packet.action == OPEN_RELIQUARY) {
                    ReliquaryStorage.open(player);
                } else if (packet.action == TOOLBELT_PRIMARY) {
                    ArmorUtilityStorage.selectToolbelt(player, false);
                } else if (packet.action == TOOLBELT_SECONDARY) {
                    ArmorUtilityStorage.selectToolbelt(player, true);
                }
            });
            // Marks the packet handled at once; the queued work runs later on the server thread.
            context.setPacketHandled(true);
        }
    }

    public record YeeticusChargePacket(byte mode, byte hand, boolean starting) {
        private static void encode(YeeticusChargePacket packet, FriendlyByteBuf buffer) {
            buffer.writeByte(packet.mode);
            buffer.writeByte(packet.hand);
            buffer.writeBoolean(packet.starting);
        }

        private static YeeticusChargePacket decode(FriendlyByteBuf buffer) {
            return new YeeticusChargePacket(buffer.readByte(), buffer.readByte(), buffer.readBoolean());
        }

        private static void handle(YeeticusChargePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                if (player == null) return;
                // There is no rate limit on charge packets; the mode and hand bytes go to
                // YeeticusEvents exactly as received.
                if (packet.starting) YeeticusEvents.beginCharge(player, packet.mode, packet.hand);
                else YeeticusEvents.cancelCharge(player, packet.mode, packet.hand);
            });
            context.setPacketHandled(true);
        }
    }

    public record YeeticusThrowPacket(byte mode, byte hand, int chargeTicks, boolean wholeStack) {
        private static void encode(YeeticusThrowPacket packet, FriendlyByteBuf buffer) {
            buffer.writeByte(packet.mode);
            buffer.writeByte(packet.hand);
            // The charge is clamped to 0–40 before writing, so 55 is sent as 40 and -3 as 0;
            // decode reads the value back with m_130242_ unchanged.
            buffer.m_130130_(Math.max(0, Math.min(40, packet.chargeTicks)));
            buffer.writeBoolean(packet.wholeStack);
        }

        private static YeeticusThrowPacket decode(FriendlyByteBuf buffer) {
            return new YeeticusThrowPacket(buffer.readByte(), buffer.readByte(), buffer.m_130242_(), buffer.readBoolean());
        }

        private static void handle(YeeticusThrowPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                if (player == null) return;
                // finishCharge runs first and returns a negative value to reject the throw; the
                // server acts on its return value, not on chargeTicks from the packet.
                int ticks = YeeticusEvents.finishCharge(player, packet.mode, packet.hand, packet.chargeTicks);
                // Because of the short-circuit, acceptPacket only runs, and only records a time,
                // when finishCharge accepted the throw, so a rejected throw does not start the
                // two-tick window.
                if (ticks < 0 || !acceptPacket(player, LAST_YEETICUS_PACKET, 2L)) return;
                // A mode other than 0 or 1 still ends the charge through finishCharge but triggers
                // nothing else.
                if (packet.mode == 0) {
                    YeeticusEvents.handleChargedDrop(player, ticks, packet.wholeStack);
                } else if (packet.mode == 1) {
                    YeeticusEvents.handleChargedEquipment(player, packet.hand == 1 ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND, ticks);
                }
            });
            context.setPacketHandled(true);
        }
    }

    public record ExtraJumpPacket() {
        /**
         * The packet carries no payload, so nothing is written and decode builds a fresh empty
         * record.
         */
        private static void encode(ExtraJumpPacket packet, FriendlyByteBuf buffer) {
        }

        private static ExtraJumpPacket decode(FriendlyByteBuf buffer) {
            return new ExtraJumpPacket();
        }

        private static void handle(ExtraJumpPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                if (player == null || !acceptPacket(player, LAST_EXTRA_JUMP_PACKET, 2L)) return;
                UniversalArmorEnchantmentEvents.performExtraJump(player);
            });
            context.setPacketHandled(true);
        }
    }

    public record SeismicHorseJumpPacket(int horseId) {
        private static void encode(SeismicHorseJumpPacket packet, FriendlyByteBuf buffer) {
            buffer.m_130130_(packet.horseId);
        }

        private static SeismicHorseJumpPacket decode(FriendlyByteBuf buffer) {
            return new SeismicHorseJumpPacket(buffer.m_130242_());
        }

        private static void handle(SeismicHorseJumpPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                // The five-tick window is spent before the horse check, so a packet naming the
                // wrong entity still blocks the next one for that span.
                if (player == null || !acceptPacket(player, LAST_SEISMIC_HORSE_PACKET, 5L)) return;
                Entity vehicle = player.m_20202_();
                // Acts only when the sender's m_20202_() entity is an AbstractHorse whose
                // m_19879_() equals the id sent; any other entity or id is ignored.
                if (vehicle instanceof AbstractHorse horse && horse.m_19879_() == packet.horseId) {
                    HorseArmorEvents.armSeismicFartFromRider(player, horse);
                }
            });
            context.setPacketHandled(true);
        }
    }

    // Per-player rate limit: rejects a packet arriving less than `spacing` game ticks after the last accepted one.
    private static boolean acceptPacket(ServerPlayer player, String key, long spacing) {
        long now = player.m_284548_().m_46467_();
        long last = player.getPersistentData().m_128454_(key);
        // A last value of 0 skips the check, and a now below last (the time value went backwards)
        // also lets the packet through and resets the stamp. For example, with spacing 3 and last
        // 100, now 102 gives 2 < 3 and is rejected without touching the stamp; now 103 is accepted
        // and stores 103.
        if (last > 0L && now >= last && now - last < spacing) return false;
        player.getPersistentData().m_128356_(key, now);
        return true;
    }
}
