/*
 * Keeps a per-level set of block positions packed into longs, read from and written to a
 * "Positions" long array in the level's saved data so membership checks survive restarts; add and
 * remove only mark the data changed when the set actually changes.
 */
package com.norlalia.enchantaporeum.event;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * World saved set of block positions placed by players.
 *
 * <p>Positions are stored packed as longs in SavedData so they persist across
 * server restarts.</p>
 */
public final class PlayerPlacedBlocksData extends SavedData {

    private static final String NAME = "enchantaporeum_player_placed_blocks";

    /**
     * Holds packed positions, so duplicates collapse and lookups compare single long keys.
     */
    private final LongSet positions = new LongOpenHashSet();

    public PlayerPlacedBlocksData() {
    }

    /**
     * Loads a saved tag by copying every stored long back into the set.
     */
    private PlayerPlacedBlocksData(CompoundTag tag) {
        for (long value : tag.m_128467_("Positions")) {
            positions.add(value);
        }
    }

    /**
     * Hands the data storage both the tag-loading constructor and the empty one under NAME, so
     * each level reuses one shared instance.
     */
    public static PlayerPlacedBlocksData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                PlayerPlacedBlocksData::new,
                PlayerPlacedBlocksData::new,
                NAME
        );
    }

    public boolean contains(BlockPos pos) {
        return positions.contains(pos.m_121878_());
    }

    public void add(BlockPos pos) {
        // The set's add reports whether the value was new, so re-adding a known position does not
        // mark the data changed.
        if (positions.add(pos.m_121878_())) {
            m_77762_();
        }
    }

    public void remove(BlockPos pos) {
        if (positions.remove(pos.m_121878_())) {
            m_77762_();
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Writes the whole set each save under the same key the loading constructor reads.
        tag.m_128388_("Positions", positions.toLongArray());
        return tag;
    }
}
