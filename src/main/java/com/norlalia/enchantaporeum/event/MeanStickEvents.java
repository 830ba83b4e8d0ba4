/*
 * Keeps one companion entity next to a server player while their inventory holds an Items.f_42398_
 * stack enchanted with MEAN. On every tenth END-phase tick, findMeanStick scans the inventory and
 * resolveCompanion turns the UUID stored under FOLLOWER_TAG back into a live companion owned by
 * that player. playerTick then removes the companion, refreshes it, or spawns a new one. The
 * stored UUID in the player's persistent data is the only link between a player and their
 * companion from one check to the next.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.entity.MeanStickCompanionEntity;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum")
public final class MeanStickEvents {
    /**
     * Key in the player's persistent data for the companion's UUID; it is written only after a
     * spawn succeeds and cleared whenever the link proves stale or the item is gone.
     */
    private static final String FOLLOWER_TAG = "EnchantaporeumMeanStickFollower";

    private MeanStickEvents() {
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        // START-phase ticks and client-side players are skipped, so the rest runs once per tick on
        // the server.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        // Only re-check the companion every 10 ticks
        if (!(player.m_9236_() instanceof ServerLevel level) || player.f_19797_ % 10 != 0) {
            return;
        }

        ItemStack meanStick = findMeanStick(player);
        MeanStickCompanionEntity companion = resolveCompanion(level, player);

        // With no matching item, any resolved companion is passed to m_146870_ and the tag is
        // dropped, so nothing stays linked to a player who no longer carries the item.
        if (meanStick.m_41619_()) {
            if (companion != null) {
                companion.m_146870_();
            }
            player.getPersistentData().m_128473_(FOLLOWER_TAG);
            return;
        }

        // A resolved companion for which m_213877_ is false only picks up the current stack; in
        // every other case a new companion is created below.
        if (companion != null && !companion.m_213877_()) {
            companion.setDisplayStack(meanStick);
            return;
        }

        companion = new MeanStickCompanionEntity(level, player, meanStick);
        // The UUID is stored only when m_7967_ accepts the entity, so a rejected spawn is simply
        // retried at the next tenth tick.
        if (level.m_7967_(companion)) {
            player.getPersistentData().m_128362_(FOLLOWER_TAG, companion.m_20148_());
        }
    }

    /**
     * Returns null when no id is stored, when the id finds no entity in this level, or when the
     * entity is not a companion whose owner id equals this player's; the last two cases also clear
     * the tag so the failed lookup is not repeated.
     */
    private static MeanStickCompanionEntity resolveCompanion(ServerLevel level, ServerPlayer player) {
        if (!player.getPersistentData().m_128403_(FOLLOWER_TAG)) {
            return null;
        }

        UUID id = player.getPersistentData().m_128342_(FOLLOWER_TAG);
        Entity raw = level.m_8791_(id);
        if (raw instanceof MeanStickCompanionEntity companion
                && player.m_20148_().equals(companion.getOwnerId())) {
            return companion;
        }

        player.getPersistentData().m_128473_(FOLLOWER_TAG);
        return null;
    }

    /**
     * Walks every inventory slot in order and returns the first stack that is the right item with
     * MEAN above zero, or ItemStack.f_41583_ when none matches, which playerTick checks with
     * m_41619_.
     */
    private static ItemStack findMeanStick(ServerPlayer player) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_150930_(Items.f_42398_) && stack.getEnchantmentLevel(ModEnchantments.MEAN.get()) > 0) {
                return stack;
            }
        }
        return ItemStack.f_41583_;
    }
}
