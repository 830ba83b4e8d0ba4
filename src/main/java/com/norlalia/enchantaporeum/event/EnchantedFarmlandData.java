/*
 * Stores a bitfield of farmland traits per block position as world save data, fetched through
 * get(ServerLevel) under FILE. put, add and clearFlag change raw values. get and scanBatch pass
 * values through active, which masks out traits whose config switch is off. scanBatch resumes a
 * stored iterator across calls, and any change made through put resets it.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Persistent, sparse enchanted-farmland state keyed by packed block position. Empty entries are not retained, keeping the save size proportional to active trait-bearing plots. */
public final class EnchantedFarmlandData extends SavedData {
    private static final String FILE = "enchantaporeum_farmland";
    private final Map<Long, Integer> traits = new HashMap<>();
    private transient Iterator<Map.Entry<Long, Integer>> scan;
    /**
     * Bit layout: irrigation in bits 0-1, deep furrow in bits 2-3 (3 << DEEP_SHIFT), soilkeeper in
     * bit 4, blightward in bit 5, moon in bits 6-7, sun in bits 8-9 and fallow in bit 10. FALLOW
     * is not masked by active.
     */
    public static final int IRRIGATION_MASK = 3, DEEP_SHIFT = 2, SOILKEEPER = 1 << 4, BLIGHTWARD = 1 << 5, MOON_SHIFT = 6, SUN_SHIFT = 8, FALLOW = 1 << 10;

    public static EnchantedFarmlandData get(ServerLevel level) {
        return level.m_8895_().m_164861_(EnchantedFarmlandData::load, EnchantedFarmlandData::new, FILE);
    }

    /**
     * Reads the Plots list of compound entries (NBT type 10), each holding a long Pos and an int
     * Traits; a repeated Pos keeps the last value.
     */
    public static EnchantedFarmlandData load(CompoundTag root) {
        EnchantedFarmlandData data = new EnchantedFarmlandData();
        ListTag list = root.m_128437_("Plots", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            data.traits.put(entry.m_128454_("Pos"), entry.m_128451_("Traits"));
        }
        return data;
    }

    /**
     * Writes raw values, including bits for disabled traits, so re-enabling a trait in config
     * restores them.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag root) {
        ListTag list = new ListTag();
        traits.forEach((pos, value) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128356_("Pos", pos);
            entry.m_128405_("Traits", value);
            list.add(entry);
        });
        root.m_128365_("Plots", list); return root;
    }

    /**
     * A zero value removes the key, so the map only holds non-zero plots. The data is marked dirty
     * and the scan cursor reset only when the stored entry actually changed. Putting 0 on a
     * missing key compares null with null and does nothing.
     */
    public void put(BlockPos pos, int value) {
        long key = pos.m_121878_();
        Integer previous = value == 0 ? traits.remove(key) : traits.put(key, value);
        if (!Objects.equals(previous, value == 0 ? null : value)) {
            scan = null;
            m_77762_();
        }
    }
    public int get(BlockPos pos) { return active(traits.getOrDefault(pos.m_121878_(), 0)); }
    /**
     * Example: raw 18 (SOILKEEPER | 2) with soilkeeper disabled returns 2.
     */
    public static int active(int value) {
        if (!Config.isEnabled("irrigation")) value &= ~IRRIGATION_MASK;
        if (!Config.isEnabled("deep_furrow")) value &= ~(3 << DEEP_SHIFT);
        if (!Config.isEnabled("soilkeeper")) value &= ~SOILKEEPER;
        if (!Config.isEnabled("blightward")) value &= ~BLIGHTWARD;
        if (!Config.isEnabled("mooncrop")) value &= ~(3 << MOON_SHIFT);
        if (!Config.isEnabled("sunfed")) value &= ~(3 << SUN_SHIFT);
        return value;
    }
    /**
     * Both read the raw stored value, so bits hidden by config are kept through these updates.
     */
    public void add(BlockPos pos, int value) { put(pos, traits.getOrDefault(pos.m_121878_(), 0) | value); }
    public void clearFlag(BlockPos pos, int flag) { put(pos, traits.getOrDefault(pos.m_121878_(), 0) & ~flag); }

    /**
     * Advances a rotating scan cursor over saved plots; entries rejected by {@code keep} are removed.
     * @param keep first argument is the packed block position; second is its active trait bits.
     */
    public void scanBatch(int limit, BiPredicate<Long, Integer> keep) {
        // visited++ < limit caps the visits at limit entries per call. A missing or exhausted
        // cursor restarts from the beginning. Rejected entries are removed through the iterator
        // itself, keeping it valid. keep sees the active value, so an entry is judged without its
        // disabled bits. With 5 entries and limit 2, calls cover 2, 2 and 1 entries, then the scan
        // starts again.
        if (limit <= 0 || traits.isEmpty()) return;
        if (scan == null || !scan.hasNext()) scan = traits.entrySet().iterator();
        for (int visited = 0; visited++ < limit && scan.hasNext();) {
            Map.Entry<Long, Integer> entry = scan.next();
            if (!keep.test(entry.getKey(), active(entry.getValue()))) { scan.remove(); m_77762_(); }
        }
        if (!scan.hasNext()) scan = null;
    }
}
