/*
 * Only two stat types and one custom stat id exist here.
 */
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** Stand-in for Minecraft's Stats: the statistics the mod awards. */
public final class Stats {
    public static final StatType<Item> f_12982_ = new StatType<>("minecraft:used");
    public static final StatType<ResourceLocation> f_12988_ = new StatType<>("minecraft:custom");
    public static final ResourceLocation f_12964_ = new ResourceLocation("minecraft", "enchant_item");

    private Stats() {}
}
