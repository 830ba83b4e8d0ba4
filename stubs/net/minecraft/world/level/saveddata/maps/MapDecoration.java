package net.minecraft.world.level.saveddata.maps;

/** Stand-in for the host's MapDecoration: skeleton, members follow from the mod's calls. */
public class MapDecoration {
}
