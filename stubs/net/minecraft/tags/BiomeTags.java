/*
 * The ocean tag's biomes are set inline here, and classpath tag files can still add to them.
 */
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

/** Stand-in for Minecraft's BiomeTags: the biome tags the mod names. */
public final class BiomeTags {
    private static final ResourceKey<Registry<Biome>> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("worldgen/biome"));
    public static final TagKey<Biome> f_207603_ = create(new ResourceLocation("is_ocean")).plain("deep_frozen_ocean", "deep_cold_ocean",
        "deep_ocean", "deep_lukewarm_ocean", "frozen_ocean", "ocean", "cold_ocean", "lukewarm_ocean", "warm_ocean");

    private BiomeTags() {}

    public static TagKey<Biome> create(ResourceLocation id) { return TagKey.m_203882_(REGISTRY, id); }
}
