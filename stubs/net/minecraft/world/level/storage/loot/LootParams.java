package net.minecraft.world.level.storage.loot;

/** Stand-in for the host's LootParams: skeleton, members follow from the mod's calls. */
public class LootParams {
}
