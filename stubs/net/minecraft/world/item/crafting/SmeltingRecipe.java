package net.minecraft.world.item.crafting;

/** Stand-in for the host's SmeltingRecipe: skeleton, members follow from the mod's calls. */
public class SmeltingRecipe {
}
