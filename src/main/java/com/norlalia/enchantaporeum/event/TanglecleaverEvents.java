/*
 * When a player breaks a block in the vine_like tag with a Tanglecleaver axe, also breaks
 * connected vine-like blocks, searching outward breadth-first from the broken one. The number of
 * extra blocks depends on the rank; each one drops its loot and wears the axe by one point. A
 * static flag marks the chain as running so break events raised during it are ignored.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.WeaponCompatibility;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum")
public final class TanglecleaverEvents {
    private static final TagKey<Block> VINE_LIKE = TagKey.m_203882_(Registries.f_256747_,
            ResourceLocation.fromNamespaceAndPath("enchantaporeum", "vine_like"));
    /**
     * True only while onBreak's chain runs. The finally block resets it even when the axe breaks
     * and the method returns early.
     */
    private static boolean working;

    private TanglecleaverEvents() {}

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!Config.isEnabled("tanglecleaver")) return;
        if (working || !(event.getPlayer().m_9236_() instanceof ServerLevel level)) return;
        Player player = event.getPlayer();
        ItemStack axe = player.m_21205_();
        int rank = axe.getEnchantmentLevel(ModEnchantments.TANGLECLEAVER.get());
        if (rank <= 0 || !WeaponCompatibility.isAxeWeapon(axe)
                || !event.getState().m_204336_(VINE_LIKE)) {
            return;
        }

        // Extra blocks cut besides the broken one: 6, 12, or 18 for rank 3 and above.
        int limit = switch (rank) {
            case 1 -> 6;
            case 2 -> 12;
            default -> 18;
        };
        ArrayDeque<BlockPos> open = new ArrayDeque<>();
        Set<BlockPos> seen = new HashSet<>();
        // The seen set holds every position already examined, including the origin, so no block is
        // visited twice.
        open.add(event.getPos());
        seen.add(event.getPos());
        int cut = 0;
        working = true;
        try {
            while (!open.isEmpty() && cut < limit) {
                BlockPos from = open.removeFirst();
                for (Direction dir : Direction.values()) {
                    BlockPos pos = from.m_121945_(dir);
                    // Neighbours in all six directions are taken only within Manhattan distance 12
                    // of the broken block.
                    if (!seen.add(pos) || pos.m_123333_(event.getPos()) > 12) continue;
                    BlockState state = level.m_8055_(pos);
                    if (!state.m_204336_(VINE_LIKE)) continue;
                    open.addLast(pos);
                    // Once the limit is reached, the rest of this block's neighbours are only
                    // queued, and the outer loop then stops.
                    if (cut >= limit) continue;

                    // Drops are worked out with the player and axe, so tool enchantments affect
                    // the loot. Flag 3 on the next call updates neighbours and clients, and level
                    // event 2001 plays the break effect.
                    List<ItemStack> drops = Block.m_49874_(state, level, pos,
                            level.m_7702_(pos), player, axe);
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                    level.m_46796_(2001, pos, Block.m_49956_(state));
                    // If the loot gives nothing but the block has an item form, the block item
                    // itself is dropped; a vine that would normally need shears is an example.
                    if (drops.isEmpty() && state.m_60734_().m_5456_() != Items.f_41852_) {
                        Block.m_49840_(level, pos, new ItemStack(state.m_60734_().m_5456_()));
                    } else {
                        for (ItemStack drop : drops) Block.m_49840_(level, pos, drop);
                    }
                    cut++;
                    // Creative players spend no durability. If the axe breaks, the chain stops at
                    // once.
                    if (!player.m_150110_().f_35937_) {
                        axe.m_41622_(1, player, holder -> holder.m_21190_(
                                player.m_7655_()));
                        if (axe.m_41619_()) return;
                    }
                }
            }
        } finally {
            working = false;
        }
    }
}
