/*
 * Pre stores the slot and original stack under the player's UUID, and Post removes that entry and
 * puts the original back. Pre runs at LOWEST priority and skips cancelled events, so the swap
 * happens only when rendering goes ahead. Post runs at HIGHEST priority, so the real stack is back
 * before the other Post handlers run.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.enchantment.StickEnchantment;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * When chopsticks are held in one hand and the other hand is empty, a single copy is
 * placed in the empty hand while the player renders, and the slot is restored afterwards.
 */
@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ChopsticksHandRendering {
    /**
     * An entry exists only between a player's Pre and Post events.
     */
    private static final Map<UUID, RenderState> ACTIVE = new HashMap<>();

    private ChopsticksHandRendering() {}

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void beforePlayer(RenderPlayerEvent.Pre event) {
        if (event.isCanceled()) return;
        Player player = event.getEntity();
        ItemStack main = player.m_21205_();
        ItemStack off = player.m_21206_();

        EquipmentSlot slot;
        ItemStack mouthItem;
        // The swap needs the other hand to be empty. If both hands hold chopsticks, or neither
        // does, nothing changes.
        if (isChopsticks(main) && off.m_41619_()) {
            slot = EquipmentSlot.OFFHAND;
            mouthItem = main;
        } else if (isChopsticks(off) && main.m_41619_()) {
            slot = EquipmentSlot.MAINHAND;
            mouthItem = off;
        } else {
            return;
        }

        ItemStack original = player.m_6844_(slot);
        // Copying gives the render its own one-item stack, separate from the held one.
        ItemStack phantom = mouthItem.m_41777_();
        phantom.m_41764_(1);
        player.m_8061_(slot, phantom);
        ACTIVE.put(player.m_20148_(), new RenderState(slot, original));
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void afterPlayer(RenderPlayerEvent.Post event) {
        Player player = event.getEntity();
        // Removing the entry means a Post with no matching swap finds null and does nothing.
        RenderState state = ACTIVE.remove(player.m_20148_());
        if (state == null) return;
        player.m_8061_(state.slot, state.original);
    }

    private static boolean isChopsticks(ItemStack stack) {
        // A stack counts only if it is a stick and its CHOPSTICKS level is above zero.
        return StickEnchantment.isStick(stack)
                && EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.CHOPSTICKS.get(), stack) > 0;
    }

    private record RenderState(EquipmentSlot slot, ItemStack original) {}
}
