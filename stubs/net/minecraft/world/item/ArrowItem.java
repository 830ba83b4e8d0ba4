package net.minecraft.world.item;

/** Stand-in for the host's ArrowItem: skeleton, members follow from the mod's calls. */
public class ArrowItem {
}
