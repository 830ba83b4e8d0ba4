/*
 * Carries the block state, position, miner and tool of a block drop from the moment it is emitted
 * until its item entity spawns, in a per-thread slot. The calls must nest. emit wraps the native
 * emission; spawn, inside it, wraps the entity spawn and attaches the entity; forItem finds the
 * Drop only while that spawn runs. Each wrapper restores the earlier value in finally, so a thrown
 * exception leaves no stale drop behind.
 */
package com.norlalia.enchantaporeum.compat;

import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class NativeBlockDropContext {
    // Per-thread drop currently being emitted; nested emissions restore the outer one
    private static final ThreadLocal<Drop> CURRENT = new ThreadLocal<>();

    private NativeBlockDropContext() {
    }

    public static void emit(BlockState state, Level level, BlockPos pos, @Nullable Entity miner, ItemStack tool, ItemStack stack, Runnable nativeEmission) {
        // Saving the outer drop lets emissions nest, and restore puts it back even when
        // nativeEmission throws.
        Drop previous = CURRENT.get();
        CURRENT.set(new Drop(state, level, pos.m_7949_(), miner, tool, stack));
        try {
            nativeEmission.run();
        } finally {
            restore(previous);
        }
    }

    public static boolean spawn(Level level, ItemEntity item, BooleanSupplier nativeSpawn) {
        Drop current = CURRENT.get();
        // Matching uses reference equality on the level and on the exact stack passed to emit. A
        // copied stack with the same contents therefore falls through to a plain spawn with no
        // entity attached.
        if (current == null || current.level != level || current.stack != item.m_32055_()) {
            return nativeSpawn.getAsBoolean();
        }
        // The entity is attached only while nativeSpawn runs, and the earlier value is put back
        // afterwards.
        ItemEntity previous = current.item;
        current.item = item;
        try {
            return nativeSpawn.getAsBoolean();
        } finally {
            current.item = previous;
        }
    }

    @Nullable
    public static Drop forItem(Level level, ItemEntity item) {
        Drop current = CURRENT.get();
        // Returns null outside a matching spawn, for another level or entity, or when the miner is
        // null or not a ServerPlayer.
        return current != null
                && current.level == level
                && current.item == item
                && current.miner instanceof ServerPlayer
                ? current
                : null;
    }

    private static void restore(@Nullable Drop previous) {
        // Removing the value, rather than setting it to null, empties the thread's slot once the
        // outermost emission ends.
        if (previous == null) CURRENT.remove();
        else CURRENT.set(previous);
    }

    public static final class Drop {
        public final BlockState state;
        public final Level level;
        public final BlockPos pos;
        public final Entity miner;
        public final ItemStack tool;
        /**
         * stack identifies the drop for spawn, and item is set only by spawn, for forItem to
         * compare.
         */
        private final ItemStack stack;
        private ItemEntity item;

        private Drop(BlockState state, Level level, BlockPos pos, @Nullable Entity miner, ItemStack tool, ItemStack stack) {
            this.state = state;
            this.level = level;
            this.pos = pos;
            this.miner = miner;
            this.tool = tool;
            this.stack = stack;
        }
    }
}
