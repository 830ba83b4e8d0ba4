package net.minecraft.world.item.crafting;

/** Stand-in for the host's Recipe: skeleton, members follow from the mod's calls. */
public class Recipe<T> {
}
