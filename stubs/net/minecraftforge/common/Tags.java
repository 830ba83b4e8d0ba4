package net.minecraftforge.common;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;

/** Stand-in for Forge's Tags: the "forge:" tags the mod names. */
public class Tags {
    private static <T> TagKey<T> tag(ResourceKey<? extends Registry<T>> registry, String name) {
        return TagKey.m_203882_(registry, new ResourceLocation("forge", name));
    }

    public static class Items {
        public static final TagKey<Item> TOOLS_SHIELDS = tag(Registries.f_256913_, "tools/shields");
        public static final TagKey<Item> TOOLS_FISHING_RODS = tag(Registries.f_256913_, "tools/fishing_rods");
        public static final TagKey<Item> GEMS_DIAMOND = tag(Registries.f_256913_, "gems/diamond");
    }

    public static class Blocks {
        public static final TagKey<Block> SAND = tag(Registries.f_256747_, "sand");
        public static final TagKey<Block> GRAVEL = tag(Registries.f_256747_, "gravel");
        public static final TagKey<Block> ORES = tag(Registries.f_256747_, "ores");
        public static final TagKey<Block> STONE = tag(Registries.f_256747_, "stone");
        public static final TagKey<Block> COBBLESTONE = tag(Registries.f_256747_, "cobblestone");
        public static final TagKey<Block> NETHERRACK = tag(Registries.f_256747_, "netherrack");
        public static final TagKey<Block> END_STONES = tag(Registries.f_256747_, "end_stones");
    }

    public static class Biomes {
        public static final TagKey<Biome> IS_DESERT = tag(Registries.f_256952_, "is_desert");
        public static final TagKey<Biome> IS_SANDY = tag(Registries.f_256952_, "is_sandy");
        public static final TagKey<Biome> IS_SNOWY = tag(Registries.f_256952_, "is_snowy");
        public static final TagKey<Biome> IS_WATER = tag(Registries.f_256952_, "is_water");
        public static final TagKey<Biome> IS_SWAMP = tag(Registries.f_256952_, "is_swamp");
        public static final TagKey<Biome> IS_LUSH = tag(Registries.f_256952_, "is_lush");
        public static final TagKey<Biome> IS_MUSHROOM = tag(Registries.f_256952_, "is_mushroom");
        public static final TagKey<Biome> IS_CONIFEROUS = tag(Registries.f_256952_, "is_coniferous");
        public static final TagKey<Biome> IS_CAVE = tag(Registries.f_256952_, "is_cave");
        public static final TagKey<Biome> IS_UNDERGROUND = tag(Registries.f_256952_, "is_underground");
        public static final TagKey<Biome> IS_PLAINS = tag(Registries.f_256952_, "is_plains");
    }
}
