package net.minecraftforge.api.distmarker;

/** Stand-in for the host's Dist: skeleton, members follow from the mod's calls. */
public class Dist {
}
