package net.minecraft.world.level.block;

import it.unimi.dsi.fastutil.objects.Object2FloatMap;
import it.unimi.dsi.fastutil.objects.Object2FloatOpenHashMap;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraftforge.registries.ForgeRegistries;

/** Stand-in for Minecraft's ComposterBlock: its fill level and the chances of compostable items. */
public class ComposterBlock extends Block {
    public static final IntegerProperty f_51913_ = BlockStateProperties.f_61418_;
    public static final Object2FloatMap<ItemLike> f_51914_ = new Object2FloatOpenHashMap<>();

    public ComposterBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_51913_); }

    /** bootStrap: fills the compostable chances for the game's plant items, once items are registered. */
    public static void m_51988_() {
        f_51914_.defaultReturnValue(-1.0F);
        // Unlike the game's bootStrap, which adds many more items (every sapling, most flowers,
        // seagrass and others) from its item constants, this stub adds only the ids listed here
        // and silently skips any that the Forge item registry does not hold.
        add(0.3F, "wheat_seeds", "beetroot_seeds", "melon_seeds", "pumpkin_seeds", "oak_leaves", "spruce_leaves", "birch_leaves",
                "jungle_leaves", "acacia_leaves", "dark_oak_leaves", "oak_sapling", "grass", "kelp", "sweet_berries", "glow_berries", "moss_carpet");
        add(0.5F, "dried_kelp_block", "tall_grass", "cactus", "sugar_cane", "vine", "nether_sprouts", "melon_slice", "glow_lichen");
        add(0.65F, "apple", "beetroot", "carrot", "cocoa_beans", "potato", "wheat", "brown_mushroom", "red_mushroom", "crimson_fungus",
                "warped_fungus", "nether_wart", "pumpkin", "carved_pumpkin", "melon", "fern", "dandelion", "poppy", "lily_pad", "moss_block");
        add(0.85F, "baked_potato", "bread", "cookie", "hay_block", "red_mushroom_block", "brown_mushroom_block", "nether_wart_block", "warped_wart_block");
        add(1.0F, "cake", "pumpkin_pie");
    }

    private static void add(float chance, String... ids) {
        for (String id : ids) {
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
            if (item != null) f_51914_.put(item, chance);
        }
    }
}
