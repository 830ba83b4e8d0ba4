package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forestry axe work. Lumberjack fells the whole tree when one of its logs is broken (sneaking
 * breaks a single log), then hands the leaves around it to Bough's Bounty.
 */
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AxeForestryEvents {
    /** Extra blocks that count as wood for Woodchuck, beside logs and planks. */
    public static final TagKey<Block> WOODCHUCK_BLOCKS = TagKey.m_203882_(Registries.f_256747_,
            ResourceLocation.fromNamespaceAndPath("enchantaporeum", "woodchuck_blocks"));
    /**
     * The cap is only checked before each log is expanded, and one expansion can add 17 logs. From
     * 95 the list can end at 112.
     */
    private static final int MAX_LOGS = 96;
    /**
     * Bounds x and z apart from the origin, giving a 17 by 17 column. Height has no limit.
     */
    private static final int MAX_SPREAD = 8;
    /** Breaking logs below fires BreakEvent again; this flag makes those nested calls return. */
    private static boolean working;

    private AxeForestryEvents() {
    }

    @SubscribeEvent
    public static void fellTree(BlockEvent.BreakEvent event) {
        if (!Config.isEnabled("lumberjack") || working) return;
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getPlayer() instanceof ServerPlayer player)) return;
        ItemStack axe = player.m_21205_();
        // The broken block must carry the same tag the search follows below. A sneaking player, or
        // an axe without Lumberjack, breaks only the one block.
        if (player.m_6144_() || axe.m_41619_() || !WeaponCompatibility.isAxeWeapon(axe)
                || axe.getEnchantmentLevel(ModEnchantments.LUMBERJACK.get()) <= 0
                || !event.getState().m_204336_(BlockTags.f_13106_)) return;

        BlockPos origin = event.getPos();
        List<BlockPos> logs = new ArrayList<>();
        // Keeps discovery order, which is breadth-first from the origin, for the handoff to
        // Bough's Bounty.
        Set<BlockPos> leaves = new LinkedHashSet<>();
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> open = new ArrayDeque<>();
        // The origin is marked seen but is never put in logs. The event's own break removes it,
        // and the loop only handles the blocks around it.
        open.add(origin);
        seen.add(origin);
        // Logs connect through any of the 17 neighbours level with or above a log, so the search
        // climbs the trunk and branches but never digs below the broken block.
        while (!open.isEmpty() && logs.size() < MAX_LOGS) {
            BlockPos from = open.removeFirst();
            for (int dx = -1; dx <= 1; dx++) for (int dy = 0; dy <= 1; dy++) for (int dz = -1; dz <= 1; dz++) {
                BlockPos pos = from.m_7918_(dx, dy, dz);
                // Every position is read at most once, so a leaf touching several logs is recorded
                // once.
                if (!seen.add(pos)) continue;
                BlockState state = level.m_8055_(pos);
                // A block in both tags counts as a leaf. Leaves are collected but never expanded,
                // so only leaves touching a found log count.
                if (state.m_204336_(BlockTags.f_13035_)) {
                    leaves.add(pos);
                } else if (state.m_204336_(BlockTags.f_13106_) && Math.abs(pos.m_123341_() - origin.m_123341_()) <= MAX_SPREAD
                        && Math.abs(pos.m_123343_() - origin.m_123343_()) <= MAX_SPREAD) {
                    logs.add(pos);
                    open.addLast(pos);
                }
            }
        }
        // Logs with no leaves touching them are a build, not a tree, and are left standing.
        if (logs.isEmpty() || leaves.isEmpty()) return;

        // Set just before the breaks and cleared in finally, so a throw during drops cannot leave
        // the flag stuck and turn Lumberjack off.
        working = true;
        try {
            for (BlockPos pos : logs) {
                // State is read before the block is replaced, because the drops and the break
                // effect both need it.
                BlockState state = level.m_8055_(pos);
                for (ItemStack drop : Block.m_49874_(state, level, pos, level.m_7702_(pos), player, axe)) {
                    Block.m_49840_(level, pos, drop);
                }
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                level.m_46796_(2001, pos, Block.m_49956_(state));
                // One point of wear per felled log. If the axe breaks, the rest of the logs stay
                // standing.
                if (!player.m_150110_().f_35937_) {
                    axe.m_41622_(1, player, holder -> holder.m_21190_(player.m_7655_()));
                    if (axe.m_41619_()) break;
                }
            }
        } finally {
            working = false;
        }
        // Runs after the flag is cleared. It gets every leaf found, even when a broken axe stopped
        // the felling early.
        BoughsBountyEvents.rewardFelledTree(level, player, leaves, axe);
    }
}
