package net.minecraft.world.item;

/** Stand-in for the host's ItemStack: skeleton, members follow from the mod's calls. */
public class ItemStack {
}
