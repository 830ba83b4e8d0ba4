/*
 * Makes a main-hand tool enchanted with Cinderfell turn the tagged blocks it breaks into a
 * different item. markLog only plays particles and sounds at the break position. convertDrop does
 * the conversion later, when the resulting item entity joins the server level, asking
 * NativeBlockDropContext which block state and tool produced the drop.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.Config;
import com.norlalia.enchantaporeum.compat.NativeBlockDropContext;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CinderfellEvents {
    private CinderfellEvents() {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void markLog(BlockEvent.BreakEvent event) {
        if (!Config.isEnabled("cinderfell")) {
            return;
        }
        if (!(event.getLevel() instanceof ServerLevel level)
            || !(event.getPlayer() instanceof ServerPlayer player)
            || !event.getState().m_204336_(BlockTags.f_13106_)) {
            return;
        }

        ItemStack axe = player.m_21205_();
        if (axe.getEnchantmentLevel(ModEnchantments.CINDERFELL.get()) <= 0) {
            return;
        }
        double x = event.getPos().m_123341_() + 0.5D;
        double y = event.getPos().m_123342_() + 0.55D;
        double z = event.getPos().m_123343_() + 0.5D;
        level.m_8767_(ParticleTypes.f_123762_, x, y, z, 9, 0.30D, 0.30D, 0.30D, 0.025D);
        level.m_8767_(ParticleTypes.f_123744_, x, y, z, 6, 0.26D, 0.24D, 0.26D, 0.035D);
        // Pitches start at 0.82 and 1.10 and are raised by the level's random value scaled by 0.18
        // and 0.20, so repeated breaks don't sound identical.
        level.m_5594_(null, event.getPos(), SoundEvents.f_11874_, SoundSource.BLOCKS,
            0.45F, 0.82F + level.f_46441_.m_188501_() * 0.18F);
        level.m_5594_(null, event.getPos(), SoundEvents.f_11784_, SoundSource.BLOCKS,
            0.38F, 1.10F + level.f_46441_.m_188501_() * 0.20F);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void convertDrop(EntityJoinLevelEvent event) {
        if (!Config.isEnabled("cinderfell")) {
            return;
        }
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof ItemEntity item)) {
            return;
        }

        ItemStack stack = item.m_32055_();
        // isLogItem runs first as a cheap filter, so item entities whose item doesn't map to a
        // tagged block leave before the drop-context lookup.
        if (stack.m_41619_() || !isLogItem(stack)) {
            return;
        }

        NativeBlockDropContext.Drop drop = NativeBlockDropContext.forItem(level, item);
        // A null result skips conversion. The tool checked is the one recorded with the drop
        // rather than the player's current hand.
        if (drop == null
            || !drop.state.m_204336_(BlockTags.f_13106_)
            || drop.tool.getEnchantmentLevel(ModEnchantments.CINDERFELL.get()) <= 0) {
            return;
        }

        // The replacement keeps the stack count, so a drop of 3 becomes 3 of the new item; NBT on
        // the original stack is not copied to the new stack.
        item.m_32045_(new ItemStack(Items.f_42414_, stack.m_41613_()));
    }

    private static boolean isLogItem(ItemStack stack) {
        Block block = Block.m_49814_(stack.m_41720_());
        // Tests the mapped block's default state against the same tag used for the broken state;
        // the null check guards the lookup.
        return block != null && block.m_49966_().m_204336_(BlockTags.f_13106_);
    }
}
