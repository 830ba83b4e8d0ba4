/*
 * Adds three effects, driven by enchantments on the player's worn armor (looked up through
 * LeatherUtilityEvents.armorLevel), to block breaking. The first queues a refill of a broken ore's
 * spot with host rock. The second gives a chance of extra ore drops. The third breaks connected
 * Blocks.f_49994_ breadth first. Refills are kept per level in EXTRACTIONS and placed at the end
 * of that level's next tick, after the break has finished. Unloading a level or stopping the
 * server discards pending refills. While burstGravel runs, the bursting flag makes breakBlock skip
 * its chain step, so a break made inside a burst never starts a nested burst.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.registry.LeatherArmorEnchantments;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum")
public final class LeatherMiningEvents {
    private LeatherMiningEvents() {
    }

    /**
     * Keyed by level so that each level's tick drains only its own list; lists are created on
     * first use by queueExtraction.
     */
    private static final Map<ServerLevel, List<Extraction>> EXTRACTIONS = new HashMap<>();
    /**
     * True only while burstGravel runs; cleared in its finally block and again on server stop.
     */
    private static boolean bursting;

    /**
     * LOWEST priority places this after handlers registered at higher priorities on the same
     * event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void breakBlock(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player) || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        ItemStack tool = player.m_21205_();
        BlockState broken = event.getState();
        // Every server-side break is reported here, before any enchantment check, whether or not
        // an effect below applies.
        LeatherUtilityEvents.recordWork(player, broken.m_60800_(level, event.getPos()));

        int excavation = LeatherUtilityEvents.armorLevel(player, LeatherArmorEnchantments.EXTRICPICKER);
        // hostRock returns null for blocks outside the table for this level, which also rules out
        // the extraction branch.
        BlockState exposed = excavation > 0 ? hostRock(broken, excavation) : null;
        if (exposed != null && player.m_6144_()
                && tool.getEnchantmentLevel(Enchantments.f_44985_) <= 0
                && player.m_36298_(broken)) {
            // The refill is only queued here; levelTick places it later, once the broken block has
            // been removed.
            queueExtraction(level, event.getPos(), exposed);
        }

        int assay = LeatherUtilityEvents.armorLevel(player, LeatherArmorEnchantments.ASSAYER);
        // Positions recorded in PlayerPlacedBlocksData are excluded, so only blocks absent from
        // that record can roll a bonus.
        if (assay > 0 && broken.m_204336_(Tags.Blocks.ORES)
                && tool.getEnchantmentLevel(Enchantments.f_44985_) <= 0
                && !PlayerPlacedBlocksData.get(level).contains(event.getPos())) {
            int fortune = tool.getEnchantmentLevel(ModEnchantments.PROSPECTOR.get());
            // Worked values: assay 2 with PROSPECTOR 1 gives 0.10 + 0.16 + 0.02 = 0.28; assay 3
            // with PROSPECTOR 3 gives 0.40; assay 4 with none reaches the 0.42 cap.
            float chance = Math.min(0.42F, 0.10F + assay * 0.08F + fortune * 0.02F);
            if (level.f_46441_.m_188501_() < chance) {
                // Drops are rolled with a new stack of the same item, so the tool's own
                // enchantments do not take part in this roll.
                List<ItemStack> vanillaDrops = Block.m_49874_(broken, level, event.getPos(),
                        level.m_7702_(event.getPos()), player, new ItemStack(tool.m_41720_()));
                // Only the first stack that passes the filter is copied; any other drop kinds are
                // ignored.
                ItemStack representative = vanillaDrops.stream()
                        .filter(stack -> !stack.m_41619_()).findFirst().orElse(ItemStack.f_41583_);
                if (!representative.m_41619_()) {
                    ItemStack bonus = representative.m_41777_();
                    // Example: assay 3 on a stack whose m_41741_ is 64 drops 3 extra items.
                    int bonusAmount = Math.min(bonus.m_41741_(), assay);
                    bonus.m_41764_(bonusAmount);
                    Block.m_49840_(level, event.getPos(), bonus);
                    level.m_5594_(null, event.getPos(), SoundEvents.f_144243_, SoundSource.PLAYERS,
                            0.35F, 1.45F + assay * 0.08F);
                }
            }
        }

        // Because this branch requires m_6144_ to be false and extraction requires it to be true,
        // a single break can lead to one of the two, never both.
        if (bursting || player.m_6144_() || !tool.m_204117_(ItemTags.f_271138_)
                || !broken.m_60713_(Blocks.f_49994_)) {
            return;
        }
        int burst = LeatherUtilityEvents.armorLevel(player, LeatherArmorEnchantments.SCREEBURST);
        if (burst > 0) {
            burstGravel(level, player, event.getPos(), burst);
        }
    }

    @SubscribeEvent
    public static void levelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }
        // Removing the list before iterating means anything queued while these refills run goes
        // into a new list for a later tick.
        List<Extraction> due = EXTRACTIONS.remove(level);
        if (due == null || due.isEmpty()) {
            return;
        }
        for (Extraction extraction : due) {
            BlockState existing = level.m_8055_(extraction.pos());
            // Only refill spots that are still air or hold a fluid
            if (!existing.m_60795_() && existing.m_60819_().m_76178_()) {
                continue;
            }
            level.m_46597_(extraction.pos(), extraction.replacement());
        }
    }

    @SubscribeEvent
    public static void levelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            // Dropping the entry keeps refills from landing after an unload and stops the map
            // holding the unloaded level.
            EXTRACTIONS.remove(level);
        }
    }

    @SubscribeEvent
    public static void serverStopped(ServerStoppedEvent event) {
        EXTRACTIONS.clear();
        bursting = false;
    }

    private static void queueExtraction(ServerLevel level, BlockPos pos, BlockState replacement) {
        // Every qualifying break adds its own entry, even if the position is already queued.
        EXTRACTIONS.computeIfAbsent(level, ignored -> new ArrayList<>())
                .add(new Extraction(pos.m_7949_(), replacement));
    }

    // Rock left behind for an ore; higher levels cover more ore kinds
    private static BlockState hostRock(BlockState broken, int level) {
        // Tiers are cumulative: level 2 also matches the level-1 ores, and any level above 3 acts
        // as 3. Example: level 1 with f_49995_ passes no check and returns null, while level 2
        // maps it to the default state of f_50069_.
        Block ore = broken.m_60734_();
        if (level >= 1) {
            if (ore == Blocks.f_49997_ || ore == Blocks.f_49996_ || ore == Blocks.f_152505_) {
                return Blocks.f_50069_.m_49966_();
            }
            if (ore == Blocks.f_152469_ || ore == Blocks.f_152468_
                    || ore == Blocks.f_152506_) {
                return Blocks.f_152550_.m_49966_();
            }
        }
        if (level >= 2) {
            if (ore == Blocks.f_49995_ || ore == Blocks.f_50173_ || ore == Blocks.f_50059_) {
                return Blocks.f_50069_.m_49966_();
            }
            if (ore == Blocks.f_152467_ || ore == Blocks.f_152473_
                    || ore == Blocks.f_152472_) {
                return Blocks.f_152550_.m_49966_();
            }
        }
        if (level >= 3) {
            if (ore == Blocks.f_50089_ || ore == Blocks.f_50264_) {
                return Blocks.f_50069_.m_49966_();
            }
            if (ore == Blocks.f_152474_ || ore == Blocks.f_152479_) {
                return Blocks.f_152550_.m_49966_();
            }
            if (ore == Blocks.f_49998_ || ore == Blocks.f_50331_) {
                return Blocks.f_50134_.m_49966_();
            }
        }
        return null;
    }

    // Breaks connected gravel around the first block, breadth first, up to a level-based limit
    private static void burstGravel(ServerLevel level, ServerPlayer player, BlockPos first, int enchantmentLevel) {
        // Limit is 8 at level 1 and 20 at level 2; 3 and every other value give 40.
        int limit = switch (enchantmentLevel) {
            case 1 -> 8;
            case 2 -> 20;
            default -> 40;
        };
        ArrayDeque<BlockPos> open = new ArrayDeque<>();
        Set<BlockPos> seen = new HashSet<>();
        // The first position is marked seen and skipped by the break check, since the triggering
        // event already breaks it.
        open.add(first); seen.add(first); bursting = true;
        // The finally block clears bursting even if a break throws, so later breaks can still
        // start a burst.
        try {
            int broken = 0;
            // The search stops when the queue empties, when the limit of counted breaks is
            // reached, or when the check on the player's current m_21205_ stack fails.
            while (!open.isEmpty() && broken < limit && !player.m_21205_().m_41619_()) {
                BlockPos pos = open.removeFirst();
                for (BlockPos adjacent : List.of(pos.m_7494_(), pos.m_7495_(), pos.m_122012_(), pos.m_122019_(),
                        pos.m_122029_(), pos.m_122024_())) {
                    // Adding to seen before the other tests means each position is examined at
                    // most once. Shifting x and z right by 4 gives chunk coordinates, so
                    // neighbours in chunks that fail m_7232_ are never read.
                    if (seen.add(adjacent)
                            && level.m_7232_(adjacent.m_123341_() >> 4, adjacent.m_123343_() >> 4)
                            && level.m_8055_(adjacent).m_60713_(Blocks.f_49994_)) {
                        open.addLast(adjacent.m_7949_());
                    }
                }
                // The block is checked again when it is dequeued because it may have changed since
                // it was enqueued, and only a true result from m_9280_ counts toward the limit.
                if (!pos.equals(first) && level.m_8055_(pos).m_60713_(Blocks.f_49994_)
                        && player.f_8941_.m_9280_(pos)) {
                    broken++;
                }
            }
        } finally { bursting = false; }
    }

    /**
     * One pending refill: where to place it and which state goes there.
     */
    private record Extraction(BlockPos pos, BlockState replacement) {
    }
}
