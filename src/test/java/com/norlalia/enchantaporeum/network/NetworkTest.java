/*
 * Finds each packet registered on the CHANNEL fields of ModNetwork and ArmorUtilityNetwork by
 * reflection. For each one it builds an instance of the record type from sample values, encodes
 * and decodes it, and compares every component. Each packet is then sent in its registered
 * direction, with the test player set as the local player and cleared in a finally block. The
 * second test sends a cauldron tint, reads the block colour back on the client, and resets it
 * afterwards.
 */
package com.norlalia.enchantaporeum.network;

import static org.junit.jupiter.api.Assertions.*;

import com.norlalia.enchantaporeum.ModBoot;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.RecordComponent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;

/** Every registered packet survives its encode/decode and is handled on its side; one handled effect. */
class NetworkTest {
    private static SimpleChannel channel(Class<?> owner) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField("CHANNEL");
        field.setAccessible(true);
        // Reads a static field, so each owner class must declare one named CHANNEL.
        return (SimpleChannel) field.get(null);
    }

    /** The channel's registered messages (the stand-in keeps them by type). */
    private static List<Record> registered(SimpleChannel channel) throws ReflectiveOperationException {
        // Relies on the channel keeping its messages as the record values of a map field named
        // byType.
        Field field = SimpleChannel.class.getDeclaredField("byType");
        field.setAccessible(true);
        List<Record> messages = new ArrayList<>();
        for (Object message : ((Map<?, ?>) field.get(channel)).values()) messages.add((Record) message);
        return messages;
    }

    /**
     * Returns the named component through its accessor, made accessible first. An unknown name
     * throws NoSuchFieldException.
     */
    private static Object component(Record record, String name) throws ReflectiveOperationException {
        for (RecordComponent c : record.getClass().getRecordComponents()) {
            if (c.getName().equals(name)) {
                c.getAccessor().setAccessible(true);
                return c.getAccessor().invoke(record);
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Values vary with the component index i so that two components of one type differ: an int at
     * index 2 gets 5, and a byte at index 5 gets 1 + 5 % 4 = 2, since bytes cycle through 1 to 4.
     * Any other type, including a List of anything but BlockPos, throws IllegalArgumentException.
     */
    private static Object sample(RecordComponent c, int i) {
        Class<?> t = c.getType();
        if (t == int.class) return 3 + i;
        if (t == byte.class) return (byte) (1 + i % 4);
        if (t == long.class) return 1234567L + i;
        if (t == float.class) return 0.5F + i;
        if (t == double.class) return 1.25D + i;
        if (t == boolean.class) return true;
        if (t == String.class) return "s" + i;
        if (t == Vec3.class) return new Vec3(1.5D, 2.0D + i, -3.0D);
        if (t == ItemStack.class) return new ItemStack(Items.f_42412_, 2);
        if (t == List.class && ((ParameterizedType) c.getGenericType()).getActualTypeArguments()[0] == BlockPos.class)
            return List.of(new BlockPos(1, 2, 3), new BlockPos(-4, 60, 9));
        throw new IllegalArgumentException("no sample for " + c);
    }

    private static Object comparable(Object value) {
        // ItemStack does not override equals, so stacks are compared as their item and count
        // joined by "x".
        return value instanceof ItemStack stack ? stack.m_41720_() + "x" + stack.m_41613_() : value;
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void everyRegisteredPacketRoundTripsAndIsHandledOnItsSide() throws Exception {
        ServerLevel level = ModBoot.level();
        ServerPlayer player = ModBoot.player(level);
        int count = 0;
        SimpleChannel.setLocalPlayer(player);
        try {
            for (Class<?> owner : List.of(ModNetwork.class, ArmorUtilityNetwork.class)) {
                SimpleChannel channel = channel(owner);
                for (Record message : registered(channel)) {
                    Class<?> type = (Class<?>) component(message, "type");
                    RecordComponent[] parts = type.getRecordComponents();
                    Object[] values = new Object[parts.length];
                    Class<?>[] types = new Class<?>[parts.length];
                    for (int i = 0; i < parts.length; i++) { values[i] = sample(parts[i], i); types[i] = parts[i].getType(); }
                    // Looks up the constructor with the component types in declared order, which
                    // is the record's canonical constructor.
                    var constructor = type.getDeclaredConstructor(types);
                    constructor.setAccessible(true);
                    Record packet = (Record) constructor.newInstance(values);

                    FriendlyByteBuf buffer = new FriendlyByteBuf();
                    ((BiConsumer) component(message, "encoder")).accept(packet, buffer);
                    // Decodes from a new buffer made from the encoded bytes rather than from the
                    // buffer that was written to.
                    Record decoded = (Record) ((Function) component(message, "decoder")).apply(new FriendlyByteBuf(buffer.array()));
                    for (RecordComponent part : parts) {
                        part.getAccessor().setAccessible(true);
                        assertEquals(comparable(part.getAccessor().invoke(packet)), comparable(part.getAccessor().invoke(decoded)), type.getSimpleName() + "." + part.getName());
                    }

                    // A message registered without a direction fails here through orElseThrow.
                    // PLAY_TO_SERVER packets go through sendToServer, and all others go to this
                    // player.
                    NetworkDirection direction = ((Optional<NetworkDirection>) component(message, "direction")).orElseThrow();
                    if (direction == NetworkDirection.PLAY_TO_SERVER) channel.sendToServer(packet);
                    else channel.send(PacketDistributor.PLAYER.with(() -> player), packet);
                    count++;
                }
            }
        } finally {
            SimpleChannel.setLocalPlayer(null);
        }
        // 25 on the main channel, 5 on the armour-utility one.
        assertEquals(30, count);
    }

    @Test
    void cauldronTintPacketRecolorsTheCauldronOnTheClient() {
        ServerLevel level = ModBoot.level();
        BlockPos pos = new BlockPos(4, 64, 4);
        var state = Blocks.f_152476_.m_49966_();
        var colors = Minecraft.m_91087_().m_91298_();
        // The untinted colour at pos. It is checked again at the block above and after the reset.
        int plain = colors.m_92577_(state, null, pos, 0);
        try {
            ModNetwork.sendCauldronTint(level, pos, 0xFF123456, true);
            // 0xFF123456 is sent and 0x123456 is read back, so the top byte does not reach the
            // reported colour.
            assertEquals(0x123456, colors.m_92577_(state, null, pos, 0));
            assertEquals(plain, colors.m_92577_(state, null, pos.m_7494_(), 0));
        } finally {
            // Colour 0 with false is sent in finally so the position's tint is gone even when an
            // assertion fails, as the last check confirms.
            ModNetwork.sendCauldronTint(level, pos, 0, false);
        }
        assertEquals(plain, colors.m_92577_(state, null, pos, 0));
    }
}
