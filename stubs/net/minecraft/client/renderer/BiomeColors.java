package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

/** Stand-in for Minecraft's BiomeColors: biome tints; biomes in the stand-in carry the default colours. */
public class BiomeColors {
    /** The default water colour of the vanilla biomes. */
    private static final int DEFAULT_WATER_COLOR = 4159204;

    /**
     * Fixed colour; Minecraft blends nearby biome water colours.
     */
    public static int m_108811_(BlockGetter level, BlockPos pos) {
        return DEFAULT_WATER_COLOR;
    }
}
