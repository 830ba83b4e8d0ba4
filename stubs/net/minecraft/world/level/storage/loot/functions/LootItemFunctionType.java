package net.minecraft.world.level.storage.loot.functions;

/** Stand-in for the host's LootItemFunctionType: skeleton, members follow from the mod's calls. */
public class LootItemFunctionType {
}
