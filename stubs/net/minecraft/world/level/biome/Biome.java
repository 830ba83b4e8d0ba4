package net.minecraft.world.level.biome;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's Biome: its precipitation and base temperature; snow falls where it is cold. */
public class Biome {
    private static final Map<String, Biome> KNOWN = Map.of(
            "minecraft:plains", new Biome(true, 0.8F), "minecraft:desert", new Biome(false, 2.0F),
            "minecraft:snowy_plains", new Biome(true, 0.0F), "minecraft:nether_wastes", new Biome(false, 2.0F),
            "minecraft:the_end", new Biome(false, 0.5F), "minecraft:ocean", new Biome(true, 0.5F),
            "minecraft:frozen_ocean", new Biome(true, 0.0F), "minecraft:swamp", new Biome(true, 0.8F));
    private final boolean hasPrecipitation;
    private final float temperature;

    public Biome(boolean hasPrecipitation, float temperature) {
        this.hasPrecipitation = hasPrecipitation;
        this.temperature = temperature;
    }

    /** A registered holder for a biome id; unknown ids get plains-like weather. */
    public static Holder<Biome> holder(ResourceLocation id) {
        Biome biome = KNOWN.getOrDefault(id.toString(), new Biome(true, 0.8F));
        return new Holder.Reference<>(ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("worldgen/biome")), id), biome);
    }

    /**
     * Ignores pos, unlike Minecraft, whose temperature check falls with height above sea level, so
     * high ground in a warm biome can still get snow.
     */
    public boolean m_47505_(BlockPos pos) { return temperature < 0.15F; }

    public Precipitation m_264600_(BlockPos pos) {
        if (!hasPrecipitation) return Precipitation.NONE;
        return m_47505_(pos) ? Precipitation.SNOW : Precipitation.RAIN;
    }

    public enum Precipitation { NONE, RAIN, SNOW }
}
