/*
 * Keeps per-world SavedData that maps packed block positions to compounds of enchantment-id keys
 * and level values. The same compound shape moves between items and blocks. encode builds it from
 * a stack, put stores it at a position, remove hands it back, and apply merges it onto a stack and
 * keeps a raw copy under ITEM_DATA_KEY. Queries either decode and filter through
 * EnchantmentEnablement.active, or scan raw keys for stations within a radius that sit in loaded
 * chunks and still match a family. Each method that changes the map calls m_77762_ so the data is
 * saved.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.EnchantmentEnablement;
import com.norlalia.enchantaporeum.enchantment.WorkstationEnchantment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * World storage for enchantments applied to workstation blocks, keyed by packed block position.
 */
public final class WorkstationEnchantmentsData extends SavedData {
    /**
     * FILE names the saved-data file. ITEM_DATA_KEY is the compound key used on item NBT.
     */
    private static final String FILE = "enchantaporeum_workstations";
    public static final String ITEM_DATA_KEY = "EnchantaporeumStationData";

    /**
     * Keys come from BlockPos.m_121878_. The put methods never leave an empty compound in the map.
     */
    private final Map<Long, CompoundTag> stations = new HashMap<>();

    /**
     * Reads the FILE data through load if it exists, otherwise starts from an empty instance.
     */
    public static WorkstationEnchantmentsData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                WorkstationEnchantmentsData::load,
                WorkstationEnchantmentsData::new,
                FILE
        );
    }

    public static WorkstationEnchantmentsData load(CompoundTag tag) {
        WorkstationEnchantmentsData data = new WorkstationEnchantmentsData();
        // Type 10 selects compound entries. A missing or differently typed list reads as empty.
        ListTag list = tag.m_128437_("Stations", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag station = list.m_128728_(i);
            // Each entry is copied into the map. A missing Pos reads as 0.
            data.stations.put(station.m_128454_("Pos"), station.m_128469_("Enchantments").m_6426_());
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        stations.forEach((pos, enchantments) -> {
            CompoundTag station = new CompoundTag();
            station.m_128356_("Pos", pos);
            station.m_128365_("Enchantments", enchantments.m_6426_());
            list.add(station);
        });
        tag.m_128365_("Stations", list);
        return tag;
    }

    /**
     * An empty encoding deletes the entry instead of storing it.
     */
    public void put(BlockPos pos, ItemStack stack) {
        CompoundTag encoded = encode(stack);
        if (encoded.m_128456_()) {
            stations.remove(pos.m_121878_());
        } else {
            stations.put(pos.m_121878_(), encoded);
        }
        m_77762_();
    }

    /**
     * Stores a copy, so the caller may keep editing its own tag.
     */
    public void put(BlockPos pos, CompoundTag encoded) {
        if (encoded.m_128456_()) {
            stations.remove(pos.m_121878_());
        } else {
            stations.put(pos.m_121878_(), encoded.m_6426_());
        }
        m_77762_();
    }

    /**
     * Gives back the stored compound itself, since the map no longer holds it. Gives an empty tag
     * when nothing was stored. Marks the data dirty only when an entry was actually removed.
     */
    public CompoundTag remove(BlockPos pos) {
        CompoundTag removed = stations.remove(pos.m_121878_());
        if (removed != null) m_77762_();
        return removed == null ? new CompoundTag() : removed;
    }

    /**
     * Returns a copy, so callers cannot change stored data.
     */
    public CompoundTag encoded(BlockPos pos) {
        CompoundTag tag = stations.get(pos.m_121878_());
        return tag == null ? new CompoundTag() : tag.m_6426_();
    }

    /**
     * A position with no entry hands null to decode, which gives an empty map before the
     * EnchantmentEnablement filter.
     */
    public Map<Enchantment, Integer> enchantments(BlockPos pos) {
        return EnchantmentEnablement.active(decode(stations.get(pos.m_121878_())));
    }

    public int level(BlockPos pos, Enchantment enchantment) {
        return enchantments(pos).getOrDefault(enchantment, 0);
    }

    /**
     * Both the map and each compound are copied, so the snapshot does not change with later puts.
     */
    public Map<Long, CompoundTag> snapshot() {
        Map<Long, CompoundTag> copy = new HashMap<>();
        stations.forEach((pos, tag) -> copy.put(pos, tag.m_6426_()));
        return copy;
    }

    /**
     * Whether a workstation of the given family in a loaded chunk within the radius carries the enchantment.
     */
    public boolean hasActiveWithin(ServerLevel level, Vec3 center, Enchantment enchantment,
                                   WorkstationEnchantment.Family family, double radius) {
        // Reads the level straight from the raw id key, with no decode and no
        // EnchantmentEnablement filter. Only Config.isEnabled gates it.
        ResourceLocation id = ForgeRegistries.ENCHANTMENTS.getKey(enchantment);
        if (id == null || !Config.isEnabled(enchantment)) return false;
        String key = id.toString();
        double radiusSqr = radius * radius;
        for (var station : stations.entrySet()) {
            // The cheap checks come first. A level of 0 or a missing key skips the station, then
            // distance, then chunk presence, and only then a block read.
            if (station.getValue().m_128451_(key) <= 0) continue;
            BlockPos pos = BlockPos.m_122022_(station.getKey());
            // Distance is measured from the block's centre, so pos (10, 64, -3) counts as (10.5,
            // 64.5, -2.5). It is compared squared, which avoids a square root.
            double dx = pos.m_123341_() + 0.5D - center.f_82479_;
            double dy = pos.m_123342_() + 0.5D - center.f_82480_;
            double dz = pos.m_123343_() + 0.5D - center.f_82481_;
            if (dx * dx + dy * dy + dz * dz > radiusSqr) continue;
            // x >> 4 gives the chunk coordinate: 37 maps to 2 and -1 maps to -1.
            if (!level.m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4)) continue;
            // The block's current family is checked, so entries whose block changed are skipped
            // without being removed.
            if (WorkstationEnchantment.familyOf(level.m_8055_(pos).m_60734_()) != family) continue;
            return true;
        }
        return false;
    }

    /** Positions of matching workstations within the radius, at most {@code limit} of them. */
    public List<BlockPos> activePositionsWithin(ServerLevel level, Vec3 center, Enchantment enchantment,
                                                WorkstationEnchantment.Family family, double radius,
                                                int limit) {
        List<BlockPos> result = new ArrayList<>();
        ResourceLocation id = ForgeRegistries.ENCHANTMENTS.getKey(enchantment);
        // A limit of 0 or less returns the empty list at once.
        if (id == null || limit <= 0 || !Config.isEnabled(enchantment)) return result;
        String key = id.toString();
        double radiusSqr = radius * radius;
        for (var station : stations.entrySet()) {
            if (station.getValue().m_128451_(key) <= 0) continue;
            BlockPos pos = BlockPos.m_122022_(station.getKey());
            double dx = pos.m_123341_() + 0.5D - center.f_82479_;
            double dy = pos.m_123342_() + 0.5D - center.f_82480_;
            double dz = pos.m_123343_() + 0.5D - center.f_82481_;
            if (dx * dx + dy * dy + dz * dz > radiusSqr) continue;
            if (!level.m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4)) continue;
            if (WorkstationEnchantment.familyOf(level.m_8055_(pos).m_60734_()) != family) continue;
            result.add(pos.m_7949_());
            // Stops at the limit. The order follows HashMap iteration, not distance.
            if (result.size() >= limit) break;
        }
        return result;
    }

    /**
     * Starts from a copy of the station data the stack already carries, then overwrites it with
     * the stack's current WorkstationEnchantment levels. Other enchantments are ignored. Carried
     * {a: 1} with a at level 2 on the stack gives {a: 2}.
     */
    public static CompoundTag encode(ItemStack stack) {
        CompoundTag result = stack.m_41783_() != null && stack.m_41783_().m_128425_(ITEM_DATA_KEY, 10)
                ? stack.m_41783_().m_128469_(ITEM_DATA_KEY).m_6426_()
                : new CompoundTag();
        EnchantmentHelper.m_44831_(stack).forEach((enchantment, level) -> {
            if (!(enchantment instanceof WorkstationEnchantment)) return;
            ResourceLocation id = ForgeRegistries.ENCHANTMENTS.getKey(enchantment);
            if (id != null) result.m_128405_(id.toString(), level);
        });
        return result;
    }

    /**
     * Null gives an empty map. Keys that fail to parse, or that are not registered as a
     * WorkstationEnchantment, are dropped. The key order is kept.
     */
    public static Map<Enchantment, Integer> decode(CompoundTag encoded) {
        Map<Enchantment, Integer> result = new LinkedHashMap<>();
        if (encoded == null) return result;
        for (String idText : encoded.m_128431_()) {
            ResourceLocation id = ResourceLocation.m_135820_(idText);
            if (id == null) continue;
            Enchantment enchantment = ForgeRegistries.ENCHANTMENTS.getValue(id);
            if (enchantment instanceof WorkstationEnchantment) {
                result.put(enchantment, encoded.m_128451_(idText));
            }
        }
        return result;
    }

    /** Merges the decoded station enchantments into the stack and keeps the raw station data under {@link #ITEM_DATA_KEY}. */
    public static void apply(ItemStack stack, CompoundTag encoded) {
        // Because of putAll, decoded station levels replace the stack's own level for the same
        // enchantment. The merged map is written back through m_44865_. A null or empty encoding
        // stores no raw copy.
        Map<Enchantment, Integer> all = new LinkedHashMap<>(EnchantmentHelper.m_44831_(stack));
        all.putAll(decode(encoded));
        EnchantmentHelper.m_44865_(all, stack);
        if (encoded != null && !encoded.m_128456_()) {
            stack.m_41784_().m_128365_(ITEM_DATA_KEY, encoded.m_6426_());
        }
    }
}
