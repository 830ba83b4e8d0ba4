package net.minecraft.world.level.storage.loot.predicates;

/** Stand-in for the host's LootItemRandomChanceCondition: skeleton, members follow from the mod's calls. */
public class LootItemRandomChanceCondition {
}
