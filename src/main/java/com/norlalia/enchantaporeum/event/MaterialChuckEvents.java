/*
 * Tracks a mining streak for tools with STONECHUCK or DIRTCHUCK. Each server break of a matching
 * block raises a counter stored in the tool's NBT and pushes an expiry tick forward, while a break
 * of a non-matching block clears both keys. breakSpeed turns the stored streak into a speed
 * multiplier, and the player tick handler clears it once the expiry passes. Every NBT change is
 * followed by sync so the client sees the updated stack.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum")
public final class MaterialChuckEvents {
    /**
     * These keys live on the held tool's tag: the current streak and the game time after which it
     * lapses.
     */
    private static final String STREAK = "enchantaporeum:material_chuck_streak";
    private static final String EXPIRES = "enchantaporeum:material_chuck_expires";
    // Ticks a streak survives without another matching block break.
    private static final long WINDOW = 50;

    private MaterialChuckEvents() {}

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getPlayer() instanceof ServerPlayer player)) return;
        ItemStack tool = player.m_21205_();
        int stone = tool.getEnchantmentLevel(ModEnchantments.STONECHUCK.get());
        int dirt = tool.getEnchantmentLevel(ModEnchantments.DIRTCHUCK.get());
        // Rank is the higher of the two levels, but stone decides the block category whenever it
        // is present. Stone 1 with dirt 3 gives rank 3, yet only stone blocks count.
        int rank = Math.max(stone, dirt);
        if (rank <= 0) return;
        boolean correct = stone > 0 ? isStone(event.getState()) : isDirt(event.getState());
        CompoundTag tag = tool.m_41784_();
        if (!correct) {
            tag.m_128473_(STREAK);
            tag.m_128473_(EXPIRES);
            sync(player);
            return;
        }
        long now = level.m_46467_();
        // The streak cap is 3 at rank 1, 5 at rank 2 and 7 at any higher rank.
        int max = rank == 1 ? 3 : rank == 2 ? 5 : 7;
        // A stored streak continues only while now ≤ expiry and is clamped in case the cap has
        // dropped; otherwise it restarts from 0 before the increment.
        int streak = now <= tag.m_128454_(EXPIRES) ? Mth.m_14045_(tag.m_128451_(STREAK), 0, max) : 0;
        streak = Math.min(max, streak + 1);
        tag.m_128405_(STREAK, streak);
        tag.m_128356_(EXPIRES, now + WINDOW);
        sync(player);
        float bonus = bonus(rank, streak, max);
        String name = stone > 0 ? "STONECHUCK" : "DIRTCHUCK";
        // Action bar example: rank 2 at streak 3 of 5 gives 0.45 × 0.6 = 0.27, shown as "+27%" and
        // turning gold at the cap.
        player.m_5661_(Component.m_237113_(name + "  " + bar(streak, max) + "  +" + Math.round(bonus * 100) + "%").m_130940_(streak == max ? ChatFormatting.GOLD : ChatFormatting.GREEN), true);
        // The particle count, sound volume and pitch all rise with the streak.
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, event.getState()), event.getPos().m_123341_() + .5, event.getPos().m_123342_() + .5, event.getPos().m_123343_() + .5, 3 + streak, .25, .25, .25, .03);
        level.m_5594_(null, event.getPos(), stone > 0 ? SoundEvents.f_12442_ : SoundEvents.f_144206_, SoundSource.PLAYERS, .18f + streak * .02f, .9f + streak * .045f);
    }

    /**
     * Lowest priority makes the multiplier apply on top of speeds set by other handlers.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void breakSpeed(PlayerEvent.BreakSpeed event) {
        Player player = event.getEntity();
        ItemStack tool = player.m_21205_();
        int stone = tool.getEnchantmentLevel(ModEnchantments.STONECHUCK.get());
        int dirt = tool.getEnchantmentLevel(ModEnchantments.DIRTCHUCK.get());
        int level = Math.max(stone, dirt);
        if (level <= 0 || !tool.m_41782_()) return;
        if (stone > 0 ? !isStone(event.getState()) : !isDirt(event.getState())) return;
        CompoundTag tag = tool.m_41783_();
        if (tag == null) return;
        int max = level == 1 ? 3 : level == 2 ? 5 : 7;
        int streak = Mth.m_14045_(tag.m_128451_(STREAK), 0, max);
        // Full streak at rank 3 multiplies the speed by 1.65; streak 0 leaves it unchanged.
        if (streak > 0) event.setNewSpeed(event.getNewSpeed() * (1f + bonus(level, streak, max)));
    }

    @SubscribeEvent
    public static void expire(TickEvent.PlayerTickEvent event) {
        // Runs on the END phase for server players only, and only every fifth tick. Only the held
        // tool is checked, so a tool out of hand keeps its keys until onBreak's expiry test
        // restarts the streak.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player) || player.f_19797_ % 5 != 0) return;
        ItemStack tool = player.m_21205_();
        CompoundTag tag = tool.m_41783_();
        if (tag != null && tag.m_128451_(STREAK) > 0 && player.m_284548_().m_46467_() > tag.m_128454_(EXPIRES)) {
            tag.m_128473_(STREAK);
            tag.m_128473_(EXPIRES);
            sync(player);
        }
    }

    private static boolean isStone(BlockState state) {
        return state.m_204336_(Tags.Blocks.STONE) || state.m_204336_(Tags.Blocks.COBBLESTONE) || state.m_204336_(Tags.Blocks.NETHERRACK)
                || state.m_204336_(Tags.Blocks.END_STONES) || state.m_204336_(BlockTags.f_13061_) || state.m_204336_(BlockTags.f_13062_);
    }

    private static boolean isDirt(BlockState state) {
        return state.m_204336_(BlockTags.f_144274_) || state.m_204336_(Tags.Blocks.SAND) || state.m_204336_(Tags.Blocks.GRAVEL);
    }

    private static float bonus(int level, int streak, int max) {
        // The bonus grows linearly from 0 to the cap, which is 0.25, 0.45 or 0.65 by level.
        float cap = level == 1 ? .25f : level == 2 ? .45f : .65f;
        return cap * Mth.m_14036_((float) streak / max, 0, 1);
    }

    private static String bar(int streak, int max) {
        // Example: streak 2 of 5 renders as "[■■□□□]".
        StringBuilder out = new StringBuilder("[");
        for (int i = 1; i <= max; i++) out.append(i <= streak ? '■' : '□');
        return out.append(']').toString();
    }

    private static void sync(ServerPlayer player) {
        // Pushes the tag edit out through the inventory and f_36096_; f_36095_ is refreshed only
        // when it is a different menu object.
        player.m_150109_().m_6596_();
        player.f_36096_.m_38946_();
        if (player.f_36095_ != player.f_36096_) player.f_36095_.m_38946_();
    }
}
