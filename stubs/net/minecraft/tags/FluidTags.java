package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

/** Stand-in for Minecraft's FluidTags: water and lava. */
public final class FluidTags {
    private static final ResourceKey<Registry<Fluid>> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("fluid"));
    public static final TagKey<Fluid> f_13131_ = create(new ResourceLocation("water")).plain("water", "flowing_water");
    public static final TagKey<Fluid> f_13132_ = create(new ResourceLocation("lava")).plain("lava", "flowing_lava");

    private FluidTags() {}

    public static TagKey<Fluid> create(ResourceLocation id) { return TagKey.m_203882_(REGISTRY, id); }
}
