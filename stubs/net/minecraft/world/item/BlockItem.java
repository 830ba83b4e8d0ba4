package net.minecraft.world.item;

/** Stand-in for the host's BlockItem: skeleton, members follow from the mod's calls. */
public class BlockItem {
}
