/*
 * Saves, per server level, a map from packed block positions to single-item stacks. It loads from
 * and writes to a "Jacklights" list of compound entries, each holding a long "Pos" and a nested
 * "Stack".
 */
package com.norlalia.enchantaporeum.event;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

public final class JacklightPlacedData extends SavedData {
    private static final String NAME = "enchantaporeum_jacklights";
    /**
     * Keys are BlockPos values packed with m_121878_, so equal positions always map to the same
     * entry.
     */
    private final Map<Long, ItemStack> stacks = new HashMap<>();

    public JacklightPlacedData() {
    }

    private JacklightPlacedData(CompoundTag tag) {
        // 10 is the compound tag type id
        ListTag list = tag.m_128437_("Jacklights", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            ItemStack stack = ItemStack.m_41712_(entry.m_128469_("Stack"));
            // Entries whose stack loads as empty are skipped rather than kept.
            if (!stack.m_41619_()) {
                stacks.put(entry.m_128454_("Pos"), stack);
            }
        }
    }

    public static JacklightPlacedData get(ServerLevel level) {
        // The no-argument constructor serves a level with nothing saved, and the tag constructor
        // serves one with saved data; both are registered under NAME.
        return level.m_8895_().m_164861_(JacklightPlacedData::new, JacklightPlacedData::new, NAME);
    }

    public ItemStack get(BlockPos pos) {
        ItemStack stack = stacks.get(pos.m_121878_());
        // Returns a copy, so callers can change the result without touching the stored stack; an
        // unknown position gives the shared empty stack.
        return stack == null ? ItemStack.f_41583_ : stack.m_41777_();
    }

    public boolean contains(BlockPos pos) {
        return stacks.containsKey(pos.m_121878_());
    }

    public void put(BlockPos pos, ItemStack stack) {
        // Stored as a copy trimmed to a count of 1, so a stack of 16 is saved as one item and
        // later changes to the caller's stack do not reach the map.
        ItemStack copy = stack.m_41777_();
        copy.m_41764_(1);
        stacks.put(pos.m_121878_(), copy);
        m_77762_();
    }

    public void remove(BlockPos pos) {
        // m_77762_ is only called when an entry was actually removed.
        if (stacks.remove(pos.m_121878_()) != null) {
            m_77762_();
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        stacks.forEach((packed, stack) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128356_("Pos", packed);
            entry.m_128365_("Stack", stack.m_41739_(new CompoundTag()));
            list.add(entry);
        });
        tag.m_128365_("Jacklights", list);
        return tag;
    }
}
