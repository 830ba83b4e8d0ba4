package net.minecraft.world.item;

/** Stand-in for the host's SwordItem: skeleton, members follow from the mod's calls. */
public class SwordItem {
}
