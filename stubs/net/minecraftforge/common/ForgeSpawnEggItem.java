package net.minecraftforge.common;

/** Stand-in for the host's ForgeSpawnEggItem: skeleton, members follow from the mod's calls. */
public class ForgeSpawnEggItem {
}
