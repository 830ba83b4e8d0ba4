package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's CampfireCookingRecipe. */
public class CampfireCookingRecipe extends AbstractCookingRecipe {
    /**
     * Unlike Minecraft's, takes no group or category.
     */
    public CampfireCookingRecipe(ResourceLocation id, Ingredient ingredient, ItemStack result, float experience, int cookingTime) {
        super(RecipeType.f_44111_, id, ingredient, result, experience, cookingTime);
    }
}
