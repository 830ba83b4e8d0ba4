package net.minecraft.world.level.storage.loot.predicates;

/** Stand-in for the host's LootItemCondition: skeleton, members follow from the mod's calls. */
public class LootItemCondition {
}
