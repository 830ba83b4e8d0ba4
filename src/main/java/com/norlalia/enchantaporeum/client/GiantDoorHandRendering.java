/*
 * Shows a one-item copy of a GIANT_DOOR shield in a player's empty other hand for the length of
 * one player render. The Pre handler puts the copy into the empty slot and records the slot and
 * the original stack in ACTIVE, keyed by UUID. The Post handler removes that entry and puts the
 * original back. The pair depends on each Pre that writes ACTIVE being followed by a Post for the
 * same player.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.compat.EnchantmentLevels;
import com.norlalia.enchantaporeum.enchantment.ShieldEnchantment;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GiantDoorHandRendering {
    private static final Map<UUID, RenderState> ACTIVE = new HashMap<>();

    private GiantDoorHandRendering() {
    }

    /**
     * At LOWEST priority this runs after other Pre listeners, so it can skip a render they
     * cancelled, which also leaves no entry for Post to undo.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void beforePlayer(RenderPlayerEvent.Pre event) {
        if (event.isCanceled()) {
            return;
        }
        Player player = event.getEntity();
        if (!player.m_21254_()) {
            return;
        }
        // The copy appears only when the stack from m_21211_ is a shield carrying GIANT_DOOR at
        // level 1 or more.
        ItemStack shield = player.m_21211_();
        if (!ShieldEnchantment.isShield(shield)
                || EnchantmentLevels.getItemEnchantmentLevel(ModEnchantments.GIANT_DOOR.get(), shield) <= 0) {
            return;
        }

        // Show a copy of the shield in the empty other hand for this render only
        InteractionHand used = player.m_7655_();
        // The copy goes into the hand not in use: main-hand use mirrors into the off hand, and
        // off-hand use into the main hand.
        EquipmentSlot mirrorSlot = used == InteractionHand.MAIN_HAND ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND;
        ItemStack original = player.m_6844_(mirrorSlot);
        // A hand that already holds something is never replaced, so no held item is hidden or
        // overwritten.
        if (!original.m_41619_()) {
            return;
        }

        // The copy has a count of 1, so a stacked shield still renders as one item and the real
        // stack is not changed.
        ItemStack phantom = shield.m_41777_();
        phantom.m_41764_(1);
        player.m_8061_(mirrorSlot, phantom);
        ACTIVE.put(player.m_20148_(), new RenderState(mirrorSlot, original));
    }

    /**
     * At HIGHEST priority the slot is restored before other Post listeners see the player.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void afterPlayer(RenderPlayerEvent.Post event) {
        Player player = event.getEntity();
        RenderState state = ACTIVE.remove(player.m_20148_());
        // A missing entry means Pre made no swap for this render, so the slot is left as it is.
        if (state == null) {
            return;
        }
        player.m_8061_(state.slot, state.original);
    }

    private record RenderState(EquipmentSlot slot, ItemStack original) {
    }
}
