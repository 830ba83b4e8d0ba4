/*
 * Records altar positions already used in a server level, so that each use claims a horizontal
 * radius of 16 blocks around it. Positions are kept as packed longs, and they are written as one
 * long array under "SpentSites" and read back by load. get returns the level's instance stored
 * under FILE, or a new empty one.
 */
package com.norlalia.enchantaporeum.event;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class HerobrineAltarData extends SavedData {
    private static final String FILE = "enchantaporeum_herobrine_altars";
    private static final int SPENT_RADIUS = 16;
    /**
     * Equals 256; it is compared against the squared horizontal distance, so no square root is
     * needed.
     */
    private static final long SPENT_RADIUS_SQR = SPENT_RADIUS * SPENT_RADIUS;
    private final Set<Long> spentSites = new HashSet<>();

    public static HerobrineAltarData get(ServerLevel level) {
        return level.m_8895_().m_164861_(HerobrineAltarData::load, HerobrineAltarData::new, FILE);
    }

    public static HerobrineAltarData load(CompoundTag root) {
        HerobrineAltarData data = new HerobrineAltarData();
        for (long packed : root.m_128467_("SpentSites")) {
            data.spentSites.add(packed);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag root) {
        long[] packed = new long[this.spentSites.size()];
        int index = 0;
        for (long site : this.spentSites) {
            packed[index++] = site;
        }
        root.m_128388_("SpentSites", packed);
        return root;
    }

    // Refuses an altar lying horizontally within SPENT_RADIUS of an already spent site
    public boolean tryConsume(BlockPos altar) {
        // Height is ignored: with a spent site at x 0, z 0, an altar at x 10, z 12 gives 100 + 144
        // = 244 and is refused, while x 12, z 12 gives 288 and is accepted.
        for (long packed : this.spentSites) {
            BlockPos previous = BlockPos.m_122022_(packed);
            // The subtraction is done in long, so squaring large coordinate differences cannot
            // overflow.
            long dx = previous.m_123341_() - (long) altar.m_123341_();
            long dz = previous.m_123343_() - (long) altar.m_123343_();
            if (dx * dx + dz * dz <= SPENT_RADIUS_SQR) {
                return false;
            }
        }
        this.spentSites.add(altar.m_121878_());
        this.m_77762_();
        return true;
    }
}
