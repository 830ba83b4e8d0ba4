/*
 * Adds random bonus drops when a player with a Boughs Bounty axe breaks blocks. bonusBlockDrops
 * rolls once per break: a log gives a chance at an extra log, or at charcoal when the axe also has
 * Cinderfell, and the two leaf blocks accepted by isAppleLeaf give a chance at an apple.
 * rewardFelledTree rolls an apple for each apple leaf among the positions its caller passes in,
 * then at ranks 4 and 5 makes one roll for a golden item at a random apple leaf. Both use the
 * rank-indexed chance tables, and drop spawns the items.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BoughsBountyEvents {
    /**
     * Each table is indexed by rank; index 0 is never read because rank <= 0 returns first, and
     * rank 3 gives an 8% log, 7% manual apple or 1.8% tree apple chance.
     */
    private static final double[] EXTRA_LOG_CHANCE = {0.0D, 0.03D, 0.05D, 0.08D, 0.11D, 0.15D};
    private static final double[] MANUAL_APPLE_CHANCE = {0.0D, 0.03D, 0.05D, 0.07D, 0.09D, 0.12D};
    private static final double[] TREE_APPLE_CHANCE = {0.0D, 0.01D, 0.014D, 0.018D, 0.022D, 0.028D};

    private BoughsBountyEvents() {
    }

    @SubscribeEvent
    public static void bonusBlockDrops(BlockEvent.BreakEvent event) {
        if (!Config.isEnabled("boughs_bounty")) {
            return;
        }
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }

        ItemStack axe = player.m_21205_();
        if (axe.m_41619_() || !WeaponCompatibility.isAxeWeapon(axe)) {
            return;
        }

        int rank = axe.getEnchantmentLevel(ModEnchantments.BOUGHS_BOUNTY.get());
        if (rank <= 0) {
            return;
        }
        // Rank passes through Mth.m_14045_ with bounds 1 and 5 before it indexes the six-entry
        // tables.
        rank = Mth.m_14045_(rank, 1, 5);

        BlockState state = event.getState();
        BlockPos pos = event.getPos();
        // Each branch draws its own random number, and the leaf roll runs only when the log
        // condition as a whole is false.
        if (state.m_204336_(BlockTags.f_13106_) && level.f_46441_.m_188500_() < EXTRA_LOG_CHANCE[rank]) {
            ItemStack extra = new ItemStack(state.m_60734_().m_5456_());
            // Cinderfell turns the bonus log into charcoal.
            if (axe.getEnchantmentLevel(ModEnchantments.CINDERFELL.get()) > 0) {
                // The bonus keeps the count of the log stack it replaces.
                extra = new ItemStack(Items.f_42414_, extra.m_41613_());
            }
            if (!extra.m_41619_()) {
                drop(level, pos, extra, 0.1D);
            }
        } else if (isAppleLeaf(state) && level.f_46441_.m_188500_() < MANUAL_APPLE_CHANCE[rank]) {
            drop(level, pos, new ItemStack(Items.f_42410_), 0.08D);
        }
    }

    public static void rewardFelledTree(ServerLevel level, ServerPlayer player, Collection<BlockPos> nearbyLeaves, ItemStack axe) {
        int rank = axe.getEnchantmentLevel(ModEnchantments.BOUGHS_BOUNTY.get());
        if (rank <= 0 || nearbyLeaves.isEmpty()) {
            return;
        }
        rank = Mth.m_14045_(rank, 1, 5);

        List<BlockPos> appleLeaves = new ArrayList<>();
        // Positions are read from the level at call time, so leaves that were already removed or
        // changed are not counted.
        for (BlockPos pos : nearbyLeaves) {
            if (isAppleLeaf(level.m_8055_(pos))) {
                appleLeaves.add(pos);
            }
        }
        if (appleLeaves.isEmpty()) {
            return;
        }

        for (BlockPos pos : appleLeaves) {
            // Every apple leaf gets an independent roll: 40 apple leaves at rank 5 average 40 ×
            // 0.028 = 1.12 apples.
            if (level.f_46441_.m_188500_() < TREE_APPLE_CHANCE[rank]) {
                drop(level, pos, new ItemStack(Items.f_42410_), 0.06D);
            }
        }

        // High ranks get one roll for a golden prize at a random apple leaf.
        BlockPos prizePos = appleLeaves.get(level.f_46441_.m_188503_(appleLeaves.size()));
        // At rank 5 the first roll gives 1%, and failing that a 4% second roll, about 3.96%
        // overall; rank 4 gets only the 2.5% second roll.
        if (rank >= 5 && level.f_46441_.m_188500_() < 0.01D) {
            drop(level, prizePos, new ItemStack(Items.f_42437_), 0.18D);
        } else if (rank >= 4 && level.f_46441_.m_188500_() < (rank >= 5 ? 0.04D : 0.025D)) {
            drop(level, prizePos, new ItemStack(Items.f_42436_), 0.16D);
        }
    }

    private static boolean isAppleLeaf(BlockState state) {
        return state.m_60713_(Blocks.f_50050_) || state.m_60713_(Blocks.f_50055_);
    }

    private static void drop(ServerLevel level, BlockPos pos, ItemStack stack, double lift) {
        // Items appear at the block centre, 0.55 up, with random horizontal speed of up to ±0.06
        // and upward speed of lift plus up to 0.08.
        ItemEntity item = new ItemEntity(level,
                pos.m_123341_() + 0.5D,
                pos.m_123342_() + 0.55D,
                pos.m_123343_() + 0.5D,
                stack);
        item.m_20334_(
                (level.f_46441_.m_188500_() - 0.5D) * 0.12D,
                lift + level.f_46441_.m_188500_() * 0.08D,
                (level.f_46441_.m_188500_() - 0.5D) * 0.12D);
        item.m_32010_(6);
        level.m_7967_(item);
    }
}
