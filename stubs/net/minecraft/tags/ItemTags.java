/*
 * Member lists for piglin_loved, the music discs and the five tool tags are fixed in code here
 * rather than read from datapacks, though classpath tag files can still add to them.
 */
package net.minecraft.tags;

import static net.minecraft.tags.VanillaTagLists.*;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** Stand-in for Minecraft's ItemTags: the vanilla item tags the mod names, with plain member lists. */
public final class ItemTags {
    /**
     * Material prefixes shared by the five tool tags below.
     */
    private static final String[] TIERS = {"wooden", "stone", "iron", "golden", "diamond", "netherite"};
    public static final TagKey<Item> f_13151_ = bind("piglin_loved").plain(concat(
        each("_ore", new String[] {"gold", "nether_gold", "deepslate_gold"}),
        new String[] {"gold_block", "gilded_blackstone", "light_weighted_pressure_plate", "gold_ingot", "bell", "clock", "golden_carrot",
            "glistering_melon_slice", "golden_apple", "enchanted_golden_apple", "golden_helmet", "golden_chestplate", "golden_leggings",
            "golden_boots", "golden_horse_armor", "golden_sword", "golden_pickaxe", "golden_shovel", "golden_axe", "golden_hoe",
            "raw_gold", "raw_gold_block"}));
    public static final TagKey<Item> f_13158_ = bind("music_discs").plain(each("", new String[] {"music_disc_13", "music_disc_cat",
        "music_disc_blocks", "music_disc_chirp", "music_disc_far", "music_disc_mall", "music_disc_mellohi", "music_disc_stal",
        "music_disc_strad", "music_disc_ward", "music_disc_11", "music_disc_wait", "music_disc_otherside", "music_disc_5",
        "music_disc_pigstep", "music_disc_relic"}));
    public static final TagKey<Item> f_271388_ = bind("swords").plain(each("_sword", TIERS));
    public static final TagKey<Item> f_271207_ = bind("axes").plain(each("_axe", TIERS));
    public static final TagKey<Item> f_271360_ = bind("pickaxes").plain(each("_pickaxe", TIERS));
    public static final TagKey<Item> f_271138_ = bind("shovels").plain(each("_shovel", TIERS));
    public static final TagKey<Item> f_271298_ = bind("hoes").plain(each("_hoe", TIERS));

    private ItemTags() {}

    private static TagKey<Item> bind(String name) { return create(new ResourceLocation("minecraft", name)); }

    public static TagKey<Item> create(ResourceLocation id) { return TagKey.m_203882_(Registries.f_256913_, id); }
}
