package net.minecraft.world.level.storage.loot.parameters;

/** Stand-in for the host's LootContextParams: skeleton, members follow from the mod's calls. */
public class LootContextParams {
}
