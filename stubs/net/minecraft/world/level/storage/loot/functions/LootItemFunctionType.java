package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.world.level.storage.loot.Serializer;

/** Stand-in for Minecraft's LootItemFunctionType: a registered kind of loot function and its JSON serializer. */
public class LootItemFunctionType {
    private final Serializer<? extends LootItemFunction> serializer;

    public LootItemFunctionType(Serializer<? extends LootItemFunction> serializer) { this.serializer = serializer; }

    public Serializer<? extends LootItemFunction> m_79331_() { return serializer; }
}
