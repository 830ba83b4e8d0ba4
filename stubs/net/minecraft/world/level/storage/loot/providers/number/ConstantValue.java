package net.minecraft.world.level.storage.loot.providers.number;

/** Stand-in for the host's ConstantValue: skeleton, members follow from the mod's calls. */
public class ConstantValue {
}
