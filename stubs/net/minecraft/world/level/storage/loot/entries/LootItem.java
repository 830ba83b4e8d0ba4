package net.minecraft.world.level.storage.loot.entries;

/** Stand-in for the host's LootItem: skeleton, members follow from the mod's calls. */
public class LootItem {
}
