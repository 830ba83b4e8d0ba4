package net.minecraft.world.level.saveddata;

/** Stand-in for the host's SavedData: skeleton, members follow from the mod's calls. */
public class SavedData {
}
