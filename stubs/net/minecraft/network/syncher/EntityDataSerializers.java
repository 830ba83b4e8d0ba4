package net.minecraft.network.syncher;

import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's EntityDataSerializers: the value types the mod's synched data uses. */
public class EntityDataSerializers {
    /**
     * None of these writes or reads a network buffer as the game's serializers do, and only value
     * copying is imitated.
     */
    public static final EntityDataSerializer<Byte> f_135027_ = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Float> f_135029_ = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<String> f_135030_ = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<ItemStack> f_135033_ = new EntityDataSerializer<>() {
        public ItemStack m_7020_(ItemStack value) { return value.m_41777_(); }
    };
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>() { };
}
