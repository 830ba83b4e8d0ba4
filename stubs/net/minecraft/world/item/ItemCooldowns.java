package net.minecraft.world.item;

/** Stand-in for the host's ItemCooldowns: skeleton, members follow from the mod's calls. */
public class ItemCooldowns {
}
