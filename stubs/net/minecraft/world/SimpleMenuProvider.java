package net.minecraft.world;

/** Stand-in for the host's SimpleMenuProvider: skeleton, members follow from the mod's calls. */
public class SimpleMenuProvider {
}
