package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

/** Stand-in for Forge's NetworkEvent: only its Context, handed to packet handlers, is used. */
public class NetworkEvent extends Event {
    /** The receiving side of one packet: its direction and, on the server, the sending player. */
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() { return direction; }

        /** The player who sent a packet to the server; null on the client side. */
        public ServerPlayer getSender() { return sender; }

        /** Runs the work now: the stand-in delivers packets on the game thread already. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            // Runs at once; Forge hands the work to the main thread's executor.
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        public void setPacketHandled(boolean packetHandled) { this.packetHandled = packetHandled; }

        public boolean getPacketHandled() { return packetHandled; }
    }
}
