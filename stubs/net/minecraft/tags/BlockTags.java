/*
 * Vanilla block tags get inline member lists as this class initialises, so those lists exist only
 * once the class has loaded; Minecraft loads them from datapack tag files instead.
 */
package net.minecraft.tags;

import static net.minecraft.tags.VanillaTagLists.*;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/** Stand-in for Minecraft's BlockTags: the vanilla block tags the mod names, with plain member lists. */
public final class BlockTags {
    private static final String[] ALL_WOODS = concat(WOODS, new String[] {"bamboo", "crimson", "warped"});
    public static final TagKey<Block> f_13089_ = bind("wool").plain(each("_wool", COLORS));
    public static final TagKey<Block> f_215838_ = bind("wool_carpets").plain(each("_carpet", COLORS));
    public static final TagKey<Block> f_13090_ = bind("planks").plain(each("_planks", ALL_WOODS));
    public static final TagKey<Block> f_13095_ = bind("wooden_doors").plain(each("_door", ALL_WOODS));
    public static final TagKey<Block> f_13055_ = bind("fence_gates").plain(each("_fence_gate", ALL_WOODS));
    public static final TagKey<Block> f_13104_ = bind("saplings").plain(each("_sapling", new String[] {"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "cherry"},
        "azalea", "flowering_azalea", "mangrove_propagule"));
    /**
     * Logs are one flat list here, whereas Minecraft builds this tag from per-wood log tags.
     */
    public static final TagKey<Block> f_13106_ = bind("logs").plain(concat(each("_log", WOODS), each("_wood", WOODS),
        each("_wood", new String[] {"stripped_oak", "stripped_spruce", "stripped_birch", "stripped_jungle", "stripped_acacia", "stripped_dark_oak", "stripped_mangrove", "stripped_cherry"}),
        each("_log", new String[] {"stripped_oak", "stripped_spruce", "stripped_birch", "stripped_jungle", "stripped_acacia", "stripped_dark_oak", "stripped_mangrove", "stripped_cherry"}),
        new String[] {"crimson_stem", "stripped_crimson_stem", "crimson_hyphae", "stripped_crimson_hyphae", "warped_stem", "stripped_warped_stem", "warped_hyphae", "stripped_warped_hyphae"}));
    public static final TagKey<Block> f_13035_ = bind("leaves").plain(each("_leaves", WOODS, "azalea_leaves", "flowering_azalea_leaves"));
    public static final TagKey<Block> f_13041_ = bind("flowers").plain("dandelion", "poppy", "blue_orchid", "allium", "azure_bluet", "red_tulip",
        "orange_tulip", "white_tulip", "pink_tulip", "oxeye_daisy", "cornflower", "lily_of_the_valley", "wither_rose", "torchflower",
        "sunflower", "lilac", "peony", "rose_bush", "pitcher_plant", "flowering_azalea_leaves", "flowering_azalea", "mangrove_propagule",
        "cherry_leaves", "pink_petals", "spore_blossom");
    public static final TagKey<Block> f_13073_ = bind("crops").plain("beetroots", "carrots", "potatoes", "wheat", "melon_stem", "pumpkin_stem", "torchflower_crop", "pitcher_crop");
    public static final TagKey<Block> f_13043_ = bind("gold_ores").plain("gold_ore", "nether_gold_ore", "deepslate_gold_ore");
    public static final TagKey<Block> f_144258_ = bind("iron_ores").plain("iron_ore", "deepslate_iron_ore");
    public static final TagKey<Block> f_144259_ = bind("diamond_ores").plain("diamond_ore", "deepslate_diamond_ore");
    public static final TagKey<Block> f_13061_ = bind("base_stone_overworld").plain("stone", "granite", "diorite", "andesite", "tuff", "deepslate");
    public static final TagKey<Block> f_13062_ = bind("base_stone_nether").plain("netherrack", "basalt", "blackstone");
    public static final TagKey<Block> f_144267_ = bind("deepslate_ore_replaceables").plain("deepslate", "tuff");
    public static final TagKey<Block> f_144274_ = bind("dirt").plain("dirt", "grass_block", "podzol", "coarse_dirt", "mycelium", "rooted_dirt", "moss_block", "mud", "muddy_mangrove_roots");
    /**
     * Entries starting with # name other tags, which TagKey expands when members are looked up, so
     * this tag also holds the overworld stone, dirt and nether stone lists.
     */
    public static final TagKey<Block> f_215823_ = bind("sculk_replaceable").plain("#minecraft:base_stone_overworld", "#minecraft:dirt",
        "#minecraft:base_stone_nether", "sand", "red_sand", "gravel", "soul_sand", "soul_soil", "calcite", "smooth_basalt", "clay",
        "dripstone_block", "end_stone", "red_sandstone", "sandstone", "terracotta");

    public static final TagKey<Block> f_144280_ = bind("mineable/axe").plain("#minecraft:logs", "#minecraft:planks", "#minecraft:wooden_doors",
        "chest", "trapped_chest", "barrel", "crafting_table", "bookshelf", "lectern", "jukebox", "note_block", "composter", "ladder", "campfire",
        "soul_campfire", "pumpkin", "carved_pumpkin", "jack_o_lantern", "melon", "bee_nest", "beehive", "cartography_table", "fletching_table",
        "smithing_table", "loom", "oak_fence", "spruce_fence", "birch_fence", "jungle_fence", "acacia_fence", "dark_oak_fence", "mangrove_fence", "cherry_fence");
    public static final TagKey<Block> f_144281_ = bind("mineable/hoe").plain("#minecraft:leaves", "hay_block", "sponge", "wet_sponge", "moss_block",
        "moss_carpet", "target", "sculk", "sculk_catalyst", "sculk_sensor", "sculk_shrieker", "sculk_vein", "nether_wart_block", "warped_wart_block",
        "shroomlight", "dried_kelp_block");
    /**
     * This is shorter than Minecraft's pickaxe tag, which also holds stairs, slabs, walls and
     * more; contains gives false for any block not listed here or in a referenced tag.
     */
    public static final TagKey<Block> f_144282_ = bind("mineable/pickaxe").plain("#minecraft:base_stone_overworld", "#minecraft:base_stone_nether",
        "#minecraft:gold_ores", "#minecraft:iron_ores", "#minecraft:diamond_ores", "cobblestone", "cobbled_deepslate", "mossy_cobblestone",
        "stone_bricks", "bricks", "obsidian", "crying_obsidian", "end_stone", "coal_ore", "deepslate_coal_ore", "redstone_ore", "deepslate_redstone_ore",
        "lapis_ore", "deepslate_lapis_ore", "emerald_ore", "deepslate_emerald_ore", "copper_ore", "deepslate_copper_ore", "nether_quartz_ore",
        "ancient_debris", "iron_block", "gold_block", "diamond_block", "emerald_block", "lapis_block", "redstone_block", "coal_block", "copper_block",
        "netherite_block", "raw_iron_block", "raw_gold_block", "raw_copper_block", "anvil", "chipped_anvil", "damaged_anvil", "furnace",
        "blast_furnace", "smoker", "dispenser", "dropper", "hopper", "enchanting_table", "brewing_stand", "cauldron", "water_cauldron",
        "lava_cauldron", "spawner", "ice", "packed_ice", "blue_ice", "sandstone", "red_sandstone", "terracotta", "nether_bricks", "prismarine",
        "purpur_block", "magma_block", "calcite", "dripstone_block", "pointed_dripstone", "amethyst_block", "bell", "lantern", "soul_lantern",
        "grindstone", "stonecutter", "observer", "piston", "sticky_piston", "lodestone", "respawn_anchor", "iron_bars", "chain", "end_stone_bricks");
    public static final TagKey<Block> f_144283_ = bind("mineable/shovel").plain("#minecraft:dirt", "farmland", "dirt_path", "sand", "red_sand", "gravel",
        "clay", "snow", "snow_block", "soul_sand", "soul_soil", "mud", "powder_snow", "suspicious_sand", "suspicious_gravel");
    public static final TagKey<Block> f_13082_ = bind("climbable").plain("ladder", "vine", "scaffolding", "weeping_vines", "weeping_vines_plant",
        "twisting_vines", "twisting_vines_plant", "cave_vines", "cave_vines_plant");

    private BlockTags() {}

    private static TagKey<Block> bind(String name) { return create(new ResourceLocation("minecraft", name)); }

    public static TagKey<Block> create(ResourceLocation id) { return TagKey.m_203882_(Registries.f_256747_, id); }
}
