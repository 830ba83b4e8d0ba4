package net.minecraftforge.common;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;

/** Stand-in for Forge's Tags: the "forge:" tags the mod names, item and block ones with Forge's vanilla members as plain lists. */
public class Tags {
    private static <T> TagKey<T> tag(ResourceKey<? extends Registry<T>> registry, String name) {
        return TagKey.m_203882_(registry, new ResourceLocation("forge", name));
    }

    public static class Items {
        /**
         * Tag members are fixed here by plain, while Forge fills tags from data pack files at
         * load, so entries added by data packs or other mods are absent.
         */
        public static final TagKey<Item> TOOLS_SHIELDS = tag(Registries.f_256913_, "tools/shields").plain("shield");
        public static final TagKey<Item> TOOLS_FISHING_RODS = tag(Registries.f_256913_, "tools/fishing_rods").plain("fishing_rod");
        public static final TagKey<Item> GEMS_DIAMOND = tag(Registries.f_256913_, "gems/diamond").plain("diamond");
    }

    public static class Blocks {
        public static final TagKey<Block> SAND = tag(Registries.f_256747_, "sand").plain("sand", "red_sand");
        public static final TagKey<Block> GRAVEL = tag(Registries.f_256747_, "gravel").plain("gravel");
        public static final TagKey<Block> ORES = tag(Registries.f_256747_, "ores").plain("gold_ore", "nether_gold_ore", "deepslate_gold_ore", "iron_ore",
            "deepslate_iron_ore", "diamond_ore", "deepslate_diamond_ore", "coal_ore",
            "deepslate_coal_ore", "copper_ore", "deepslate_copper_ore", "emerald_ore", "deepslate_emerald_ore", "lapis_ore",
            "deepslate_lapis_ore", "redstone_ore", "deepslate_redstone_ore", "nether_quartz_ore", "ancient_debris");
        public static final TagKey<Block> STONE = tag(Registries.f_256747_, "stone").plain("stone", "granite", "diorite", "andesite", "polished_granite", "polished_diorite",
            "polished_andesite", "infested_stone", "deepslate", "polished_deepslate", "infested_deepslate", "tuff");
        public static final TagKey<Block> COBBLESTONE = tag(Registries.f_256747_, "cobblestone").plain("cobblestone", "infested_cobblestone", "mossy_cobblestone", "cobbled_deepslate");
        public static final TagKey<Block> NETHERRACK = tag(Registries.f_256747_, "netherrack").plain("netherrack");
        public static final TagKey<Block> END_STONES = tag(Registries.f_256747_, "end_stones").plain("end_stone");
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
