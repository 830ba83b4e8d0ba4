package net.minecraft.world.level.storage.loot.functions;

/** Stand-in for the host's SetNbtFunction: skeleton, members follow from the mod's calls. */
public class SetNbtFunction {
}
