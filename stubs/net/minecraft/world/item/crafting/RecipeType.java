package net.minecraft.world.item.crafting;

/** Stand-in for Minecraft's RecipeType: the kinds of recipe. */
public final class RecipeType<T extends Recipe<?>> {
    public static final RecipeType<Recipe<?>> f_44107_ = new RecipeType<>("crafting");
    public static final RecipeType<SmeltingRecipe> f_44108_ = new RecipeType<>("smelting");
    /**
     * This and smoking use AbstractCookingRecipe; Minecraft types them BlastingRecipe and
     * SmokingRecipe.
     */
    public static final RecipeType<AbstractCookingRecipe> f_44109_ = new RecipeType<>("blasting");
    public static final RecipeType<AbstractCookingRecipe> f_44110_ = new RecipeType<>("smoking");
    public static final RecipeType<CampfireCookingRecipe> f_44111_ = new RecipeType<>("campfire_cooking");
    public static final RecipeType<StonecutterRecipe> f_44112_ = new RecipeType<>("stonecutting");
    private final String name;

    private RecipeType(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
