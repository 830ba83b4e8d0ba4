/*
 * Handles armor stands that carry the mod's stand enchantments; the stand state itself is kept by
 * ArmorStandEnchantments. Flags are resynced when a stand joins the level and then periodically on
 * tick. The interaction handler tries its branches in a fixed order: removing a Training Dummy's
 * head, applying a Mini-Fig name tag, setting a dummy's head appearance, swapping items in an
 * armed stand's hands, and cycling poses. The first branch that acts cancels the event and
 * returns. Items given back to the player go through giveOrDrop.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ArmorStandEnchantmentEvents {
    private ArmorStandEnchantmentEvents() {
    }

    @SubscribeEvent
    public static void refreshConfiguredStandTraits(LivingEvent.LivingTickEvent event) {
        // Throttled to ticks where f_19797_ % 20 is 0, so syncFlags does not run on every tick.
        if (!(event.getEntity() instanceof ArmorStand stand) || stand.m_9236_().m_5776_() || stand.f_19797_ % 20 != 0) {
            return;
        }

        ArmorStandEnchantments.syncFlags(stand);
    }

    @SubscribeEvent
    public static void join(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof ArmorStand stand) || event.getLevel().m_5776_()) {
            return;
        }

        // Syncing on join means the flags are current before the first throttled refresh.
        ArmorStandEnchantments.syncFlags(stand);
    }

    /**
     * HIGHEST priority lets these branches cancel the interaction before other handlers see it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void interact(PlayerInteractEvent.EntityInteractSpecific event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(event.getTarget() instanceof ArmorStand stand)) {
            return;
        }

        ItemStack held = player.m_21120_(event.getHand());
        // This branch acts only when the dummy has an appearance and m_6144_ is true; if there is
        // no appearance, control falls through to the later branches with the same held item.
        if (ArmorStandEnchantments.isDummy(stand) && player.m_6144_()) {
            ItemStack appearance = ArmorStandEnchantments.dummyAppearance(stand);
            if (!appearance.isEmpty()) {
                ArmorStandEnchantments.setDummyAppearance(stand, ItemStack.EMPTY);
                // The stand is cleared first, and a copy is returned unless the abilities flag
                // f_35937_ is set.
                if (!player.m_150110_().f_35937_) {
                    giveOrDrop(player, appearance.copy());
                }

                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
                player.m_5661_(Component.literal("Training Dummy head removed.").withStyle(ChatFormatting.YELLOW), true);
                player.m_284548_().m_5594_(null, stand.m_20183_(), SoundEvents.ITEM_FRAME_REMOVE_ITEM, SoundSource.PLAYERS, 0.65F, 1.15F);
                return;
            }
        }

        if (held.is(Items.NAME_TAG) && held.getEnchantmentLevel(ModEnchantments.MINI_FIG.get()) > 0) {
            // The event is cancelled on every outcome of this branch, including both FAIL cases,
            // so a Mini-Fig tag is never passed on to other handling.
            event.setCanceled(true);

            if (ArmorStandEnchantments.isDummy(stand)) {
                event.setCancellationResult(InteractionResult.FAIL);
                player.m_5661_(Component.literal("Training Dummies use heads for appearances; Mini-Fig needs a normal armor stand.").withStyle(ChatFormatting.RED), true);
                return;
            }

            // The name must be non-blank and is trimmed, so "  Zombie " becomes "Zombie".
            if (held.hasCustomHoverName() && !held.getHoverName().getString().isBlank()) {
                String target = held.getHoverName().getString().trim();
                ArmorStandEnchantments.makeMiniFig(stand, target);
                if (!player.m_150110_().f_35937_) {
                    held.shrink(1);
                }

                event.setCancellationResult(InteractionResult.SUCCESS);
                player.m_5661_(Component.literal("Mini-Fig: " + target).withStyle(ChatFormatting.AQUA), true);
                player.m_284548_().m_5594_(null, stand.m_20183_(), SoundEvents.ARMOR_STAND_PLACE, SoundSource.PLAYERS, 0.8F, 1.55F);
                return;
            }

            event.setCancellationResult(InteractionResult.FAIL);
            player.m_5661_(Component.literal("Rename the Mini-Fig name tag to a mob or player first.").withStyle(ChatFormatting.YELLOW), true);
            return;
        }

        // Any previous head is handed back before the new one is set. Only one item of the held
        // stack is stored and consumed.
        if (ArmorStandEnchantments.isDummy(stand) && ArmorStandEnchantments.isAppearanceHead(held)) {
            ItemStack old = ArmorStandEnchantments.dummyAppearance(stand);
            if (!old.isEmpty() && !player.m_150110_().f_35937_) {
                giveOrDrop(player, old.copy());
            }

            ItemStack appearance = held.copy();
            appearance.setCount(1);
            ArmorStandEnchantments.setDummyAppearance(stand, appearance);
            if (!player.m_150110_().f_35937_) {
                held.shrink(1);
            }

            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            player.m_5661_(Component.literal("Training Dummy appearance updated.").withStyle(ChatFormatting.GREEN), true);
            player.m_284548_().m_5594_(null, stand.m_20183_(), SoundEvents.ARMOR_EQUIP_GENERIC, SoundSource.PLAYERS, 0.7F, 1.08F);
            return;
        }

        // This branch needs m_6144_ to be false, while posing needs it true, so the two never
        // compete for the same click.
        if (ArmorStandEnchantments.isArmed(stand) && !player.m_6144_()) {
            EquipmentSlot slot = clickedArm(stand, event.getLocalPos());
            ItemStack equipped = slot == null ? ItemStack.EMPTY : stand.m_6844_(slot);
            // A miss, or an empty hand on an empty arm, returns without cancelling and without
            // reaching the pose branch.
            if (slot == null || (held.isEmpty() && equipped.isEmpty())) {
                return;
            }

            // Clearing the slot before placing means a click with a held item swaps it with
            // whatever the arm held.
            if (!equipped.isEmpty()) {
                stand.m_8061_(slot, ItemStack.EMPTY);
                giveOrDrop(player, equipped.copy());
            }

            if (!held.isEmpty()) {
                ItemStack placed = held.copy();
                placed.setCount(1);
                stand.m_8061_(slot, placed);
                if (!player.m_150110_().f_35937_) {
                    held.shrink(1);
                }
            }

            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            String side = slot == EquipmentSlot.MAINHAND ? "Right hand" : "Left hand";
            player.m_5661_(Component.literal(side)
                    .withStyle(ChatFormatting.GRAY), true);
            player.m_284548_().m_5594_(null, stand.m_20183_(), SoundEvents.ARMOR_EQUIP_GENERIC, SoundSource.PLAYERS, 0.55F, slot == EquipmentSlot.MAINHAND ? 1.18F : 1.28F);
            return;
        }

        if (!player.m_6144_() || !ArmorStandEnchantments.isPoser(stand)) {
            return;
        }

        // The pose index is zero-based, so it is shown as pose + 1 out of poseCount.
        int pose = ArmorStandEnchantments.cyclePose(stand);
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        player.m_5661_(
                Component.literal("Pose " + (pose + 1) + "/" + ArmorStandEnchantments.poseCount() + ": "
                        + ArmorStandEnchantments.poseName(pose)).withStyle(ChatFormatting.AQUA),
                true);
        player.m_284548_().m_5594_(null, stand.m_20183_(), SoundEvents.ARMOR_STAND_PLACE, SoundSource.BLOCKS, 0.45F, 1.6F);
    }

    // Projects the local hit onto the stand's right axis to tell which arm was clicked.
    private static EquipmentSlot clickedArm(ArmorStand stand, Vec3 localHit) {
        Vec3 right = Vec3.directionFromRotation(0.0F, stand.m_146908_() + 90.0F);
        // The horizontal dot product with the right axis is positive on the right-hand side, which
        // maps to MAINHAND.
        double side = localHit.x * right.x + localHit.z * right.z;
        // Thresholds are halved when m_31666_ is true.
        double scale = stand.m_31666_() ? 0.5D : 1.0D;
        // Example at full scale: a side offset of 0.1 falls inside the 0.18 center band, and a
        // height of 0.5 is below 0.62, so either click returns null.
        if (Math.abs(side) < 0.18D * scale || localHit.y < 0.62D * scale || localHit.y > 1.78D * scale) {
            return null;
        }
        return side >= 0 ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    private static void giveOrDrop(ServerPlayer player, ItemStack stack) {
        // Empty stacks are ignored.
        if (stack.isEmpty()) {
            return;
        }

        // The stack goes to m_36176_ only when m_36054_ returns false.
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
    }
}
