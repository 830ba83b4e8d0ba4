package net.minecraft.world.level.storage.loot.entries;

/** Stand-in for the host's LootPoolSingletonContainer: skeleton, members follow from the mod's calls. */
public class LootPoolSingletonContainer {
}
