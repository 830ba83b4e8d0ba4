package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Stand-in for Minecraft's LevelChunk: a 16x16 column view of a level. */
public class LevelChunk {
    private final Level level;
    private final int x;
    private final int z;

    public LevelChunk(Level level, int x, int z) {
        this.level = level;
        this.x = x;
        this.z = z;
    }

    /** getBlockEntities: the level's block entities inside this chunk. */
    public Map<BlockPos, BlockEntity> m_62954_() {
        // A fresh map each call; Minecraft's is live.
        Map<BlockPos, BlockEntity> found = new HashMap<>();
        level.blockEntities().forEach((pos, be) -> {
            if (pos.m_123341_() >> 4 == x && pos.m_123343_() >> 4 == z) found.put(pos, be);
        });
        return found;
    }
}
