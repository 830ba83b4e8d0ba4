package net.minecraft.world.level.levelgen.structure;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's BuiltinStructures: keys of the vanilla structures the mod names. */
public class BuiltinStructures {
    public static final ResourceKey<Structure> f_209856_ = key("monument");
    public static final ResourceKey<Structure> f_209859_ = key("fortress");
    public static final ResourceKey<Structure> f_209863_ = key("bastion_remnant");

    private static ResourceKey<Structure> key(String name) {
        return ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("worldgen/structure")), new ResourceLocation(name));
    }
}
