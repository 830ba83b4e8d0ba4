package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** Stand-in for Minecraft's WorldBorder: the game's default border, centred on 0, 0. */
public class WorldBorder {
    /**
     * Fixed; no resizing here.
     */
    private static final double HALF_SIZE = 5.9999968E7D / 2.0D;

    public boolean m_61937_(BlockPos pos) {
        return pos.m_123341_() + 1 > -HALF_SIZE && pos.m_123341_() < HALF_SIZE && pos.m_123343_() + 1 > -HALF_SIZE && pos.m_123343_() < HALF_SIZE;
    }
}
