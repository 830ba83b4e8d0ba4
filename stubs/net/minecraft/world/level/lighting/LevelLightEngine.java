package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;

/** Stand-in for Minecraft's LevelLightEngine: the level works light out when asked, so a block check has nothing to do. */
public class LevelLightEngine {
    public void m_7174_(BlockPos pos) {}
}
