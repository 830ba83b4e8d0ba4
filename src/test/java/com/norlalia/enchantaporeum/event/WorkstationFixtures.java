/*
 * Drives anvil placement through the same Forge events a real placement raises, so the mod's
 * handlers record enchantments as they would in play. placeAnvil runs in a fixed order: hold the
 * item, post a right-click on the block below, set the block, post the place event, then clear the
 * hand. smithAtForge builds on it for tests that need a player at a placed anvil with a given
 * Blackwork level.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.ModBoot;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

/** Places an enchanted anvil the way the game does: right-click with it held, then the place event. */
final class WorkstationFixtures {
    private WorkstationFixtures() {
    }

    static void placeAnvil(ServerLevel level, ServerPlayer player, BlockPos pos, ItemStack anvilItem) {
        player.m_21008_(InteractionHand.MAIN_HAND, anvilItem);
        BlockPos below = pos.m_7495_();
        // The right-click is posted before the place event so that the held item's enchantments
        // can be staged first. It targets the top face of the block below pos, as a real placement
        // onto that block would.
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, below,
                new BlockHitResult(Vec3.m_82512_(below), Direction.UP, below, false)));
        BlockState anvil = Blocks.f_50322_.m_49966_();
        // Posting an event places nothing by itself, so the block is set here. The place event
        // then reports f_50069_'s default state as the state it replaced.
        level.m_46597_(pos, anvil);
        MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, anvil, Blocks.f_50069_.m_49966_(), player));
        // The main hand is emptied so that the fixture's item is not left held by the player.
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    }

    /** A player standing at a freshly placed anvil whose item carried Blackwork at this level (0 = none). */
    static ServerPlayer smithAtForge(int blackwork) {
        ServerLevel level = ModBoot.level();
        ServerPlayer player = ModBoot.player(level);
        ItemStack anvil = new ItemStack(Items.f_42146_);
        // A level of 0 or less adds no enchantment, which leaves a plain anvil.
        if (blackwork > 0) anvil.m_41663_(ModEnchantments.BLACKWORK.get(), blackwork);
        placeAnvil(level, player, new BlockPos(0, 64, 0), anvil);
        return player;
    }
}
