package net.minecraft.world.level.saveddata.maps;

/** Stand-in for the host's MapItemSavedData: skeleton, members follow from the mod's calls. */
public class MapItemSavedData {
}
