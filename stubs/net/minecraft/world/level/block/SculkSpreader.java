package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;

/** Stand-in for Minecraft's SculkSpreader: the charges a catalyst holds; they do not spread without a world simulation. */
public class SculkSpreader {
    private final List<ChargeCursor> cursors = new ArrayList<>();

    /** createLevelSpreader */
    public static SculkSpreader m_222254_() { return new SculkSpreader(); }

    /** addCursors */
    public void m_222266_(BlockPos pos, int charge) { if (charge > 0) cursors.add(new ChargeCursor(pos.m_7949_(), charge)); }

    /** updateCursors: charges do not travel without a world simulation. */
    public void m_222255_(LevelAccessor level, BlockPos pos, RandomSource random, boolean spreadVeins) {}

    public List<ChargeCursor> m_222283_() { return cursors; }

    public record ChargeCursor(BlockPos pos, int charge) {}
}
