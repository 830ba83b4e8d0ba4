package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** Stand-in for Minecraft's LevelReader: a block getter that also knows sky and emptiness. */
public interface LevelReader extends BlockGetter {
    boolean m_5776_();

    boolean m_45527_(BlockPos pos);

    default boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60795_(); }
}
