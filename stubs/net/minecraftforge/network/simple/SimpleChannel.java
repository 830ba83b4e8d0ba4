package net.minecraftforge.network.simple;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** Stand-in for Forge's SimpleChannel: a send encodes the message, decodes it and runs its handler on the receiving side, in this process. */
public class SimpleChannel {
    /**
     * Stays null until setLocalPlayer is called, and then sendToServer handlers see a null sender;
     * in Forge the sender is the player on the connection the packet came in on.
     */
    private static ServerPlayer localPlayer;
    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new LinkedHashMap<>();
    private final Map<Integer, Message<?>> byIndex = new LinkedHashMap<>();

    private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
    }

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    /** Stand-in only: the server player the in-process client speaks for; it is the sender of sendToServer packets. */
    public static void setLocalPlayer(ServerPlayer player) { localPlayer = player; }

    public ResourceLocation getName() { return name; }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer, Optional<NetworkDirection> networkDirection) {
        if (byIndex.containsKey(index) || byType.containsKey(messageType))
            throw new IllegalArgumentException("Duplicate message registration on " + name + ": " + index + " " + messageType.getName());
        Message<M> message = new Message<>(index, messageType, encoder, decoder, messageConsumer, networkDirection);
        byIndex.put(index, message);
        byType.put(messageType, message);
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        registerMessage(index, messageType, encoder, decoder, messageConsumer, Optional.empty());
    }

    public <M> void sendToServer(M message) {
        deliver(message, NetworkDirection.PLAY_TO_SERVER, localPlayer);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        deliver(message, target.getDirection(), null);
    }

    public <M> void sendTo(M message, ServerPlayer player, NetworkDirection direction) {
        deliver(message, direction, direction.isClientbound() ? null : player);
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender) {
        Message<M> registered = (Message<M>) byType.get(message.getClass());
        if (registered == null) throw new IllegalArgumentException("Unregistered message on " + name + ": " + message.getClass().getName());
        // Forge checks the registered direction when the message is received and drops a message
        // that does not match; this stub throws at send time.
        if (registered.direction.isPresent() && registered.direction.get() != direction)
            throw new IllegalStateException("Message " + message.getClass().getName() + " is " + registered.direction.get() + ", sent " + direction);
        FriendlyByteBuf out = new FriendlyByteBuf();
        registered.encoder.accept(message, out);
        // Decodes a fresh copy of the encoded bytes and runs the handler at once on the calling
        // thread, while Forge writes to the connection and runs the handler on the receiving
        // network thread.
        M decoded = registered.decoder.apply(new FriendlyByteBuf(out.array()));
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        registered.handler.accept(decoded, () -> context);
    }
}
