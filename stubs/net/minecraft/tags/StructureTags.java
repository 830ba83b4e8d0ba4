/*
 * Declares one structure tag whose inline member is buried_treasure.
 */
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.Structure;

/** Stand-in for Minecraft's StructureTags: the structure tags the mod names. */
public final class StructureTags {
    private static final ResourceKey<Registry<Structure>> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("worldgen/structure"));
    public static final TagKey<Structure> f_215886_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("on_treasure_maps")).plain("buried_treasure");

    private StructureTags() {}
}
