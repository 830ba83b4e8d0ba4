package net.minecraft.world.item.crafting;

/** Stand-in for the host's RecipeType: skeleton, members follow from the mod's calls. */
public class RecipeType {
}
