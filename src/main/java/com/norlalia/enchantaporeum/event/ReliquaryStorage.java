/*
 * Stores totems inside a chestplate's NBT, with the number of usable slots equal to its RELIQUARY
 * level clamped to 1–4. open shows a ReliquaryMenu backed by a ReliquaryContainer, which loads the
 * slots from NBT and writes them back on every change and on close. When a player wearing such a
 * chestplate dies, useStoredTotem spends one stored totem, either through the open menu or
 * straight from NBT, applies totem effects and cancels the death. spillStorageOnBreak moves the
 * stored items into the player's inventory and deletes the stored list. readSlots and writeSlots
 * share one format: a list of item compounds, each with a byte Slot.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.menu.ReliquaryMenu;
import com.norlalia.enchantaporeum.registry.ArmorUtilityEnchantments;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkHooks;

@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ReliquaryStorage {
    private static final String RELIQUARY_ITEMS = "EnchantaporeumReliquaryItems";
    private static final String SLOT_TAG = "Slot";

    private ReliquaryStorage() {
    }

    public static boolean hasReliquary(ItemStack stack) {
        return !stack.m_41619_() && stack.getEnchantmentLevel(ArmorUtilityEnchantments.RELIQUARY) > 0;
    }

    public static int level(ItemStack stack) {
        // Clamped to 1..4 to match the four backing slots: a level 7 chestplate gives 4, and an
        // unenchanted one gives 0.
        return hasReliquary(stack) ? Math.max(1, Math.min(4, stack.getEnchantmentLevel(ArmorUtilityEnchantments.RELIQUARY))) : 0;
    }

    public static void open(ServerPlayer player) {
        ItemStack chestplate = player.m_6844_(EquipmentSlot.CHEST);
        int level = level(chestplate);
        if (level <= 0) {
            return;
        }

        // The level is also written into the open-screen buffer as extra data sent with the menu.
        ReliquaryContainer container = new ReliquaryContainer(player, chestplate, level);
        NetworkHooks.openScreen(player, new SimpleMenuProvider(
                (containerId, inventory, menuPlayer) -> new ReliquaryMenu(containerId, inventory, container, level),
                Component.m_237113_("Reliquary")
        ), buffer -> buffer.m_130130_(level));
    }

    /**
     * Highest priority lets a stored totem act before other death handlers run. Damage tagged
     * f_268738_ is never prevented.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void useStoredTotem(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        DamageSource source = event.getSource();
        if (source.m_269533_(DamageTypeTags.f_268738_)) {
            return;
        }
        ItemStack chestplate = player.m_6844_(EquipmentSlot.CHEST);
        int capacity = level(chestplate);
        if (capacity <= 0) {
            return;
        }

        // When a ReliquaryMenu is open, the totem is taken through the menu; otherwise the slots
        // are read from the chestplate's NBT.
        ReliquaryMenu openMenu = player.f_36096_ instanceof ReliquaryMenu menu ? menu : null;
        List<ItemStack> slots = openMenu == null ? readSlots(chestplate, capacity) : null;
        int chosen = -1;
        ItemStack usedCopy;
        if (openMenu == null) {
            // Only the first capacity slots are searched, and the lowest index wins: for slots
            // [empty, totem, totem], slot 1 is chosen.
            for (int slot = 0; slot < capacity; slot++) {
                if (slots.get(slot).m_150930_(Items.f_42747_)) {
                    chosen = slot;
                    break;
                }
            }
            if (chosen < 0) {
                return;
            }
            // A one-item copy goes to the Forge hook and the advancement trigger, so the stored
            // stack is not touched before the hook agrees.
            usedCopy = slots.get(chosen).m_41777_();
            usedCopy.m_41764_(1);
        } else {
            usedCopy = openMenu.firstStoredTotem();
            if (usedCopy.m_41619_()) {
                return;
            }
        }

        // A false result from the hook leaves storage untouched and lets the death go ahead.
        if (!ForgeHooks.onLivingUseTotem(player, source, usedCopy, InteractionHand.OFF_HAND)) {
            return;
        }
        if (openMenu != null) {
            // If the menu cannot consume a totem, the method returns before any effects are
            // applied, so the death is not canceled.
            if (!openMenu.consumeStoredTotem()) {
                return;
            }
        } else {
            // The stack is shrunk in place, and writeSlots leaves it out if it became empty.
            ItemStack totem = slots.get(chosen);
            totem.m_41774_(1);
            slots.set(chosen, totem);
            writeSlots(chestplate, slots, capacity);
        }
        // The remaining steps follow the vanilla totem: a stat, the advancement trigger, health
        // set to 1, effects cleared, then three effects lasting 900, 100 and 800 ticks.
        player.m_6278_(Stats.f_12982_.m_12902_(Items.f_42747_), 1);
        CriteriaTriggers.f_10551_.m_74431_(player, usedCopy);
        player.m_21153_(1.0F);
        player.m_21219_();
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 900, 1));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 100, 1));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 800, 0));
        // Entity event 35 plays the totem animation
        player.m_9236_().m_7605_(player, (byte) 35);
        event.setCanceled(true);
    }

    public static void spillStorageOnBreak(ServerPlayer player, ItemStack chestplate) {
        int capacity = level(chestplate);
        // A chestplate without NBT has nothing stored.
        if (capacity <= 0 || !chestplate.m_41782_()) {
            return;
        }
        // An open menu is saved and closed first, so its current slots reach NBT before they are
        // read and spilled.
        if (player.f_36096_ instanceof ReliquaryMenu menu) {
            menu.saveStorage();
            player.m_6915_();
        }
        List<ItemStack> slots = readSlots(chestplate, capacity);
        for (ItemStack stack : slots) {
            if (!stack.m_41619_()) {
                player.m_150109_().m_150079_(stack.m_41777_());
            }
        }
        // Removing the list after spilling keeps the same totems from being handed out twice.
        chestplate.m_41784_().m_128473_(RELIQUARY_ITEMS);
    }

    private static List<ItemStack> readSlots(ItemStack chestplate, int capacity) {
        // Always returns four entries, empty by default, whatever the capacity.
        List<ItemStack> result = new ArrayList<>(4);
        for (int i = 0; i < 4; i++) {
            result.add(ItemStack.f_41583_);
        }
        CompoundTag root = chestplate.m_41783_();
        // NBT type ids: 9 = list, 10 = compound, 99 = any numeric
        if (root == null || !root.m_128425_(RELIQUARY_ITEMS, 9)) {
            return result;
        }
        ListTag stored = root.m_128437_(RELIQUARY_ITEMS, 10);
        int legacy = 0;
        for (int i = 0; i < stored.size(); i++) {
            CompoundTag tag = stored.m_128728_(i);
            ItemStack stack = ItemStack.m_41712_(tag);
            // An entry with a numeric Slot uses its low byte (0–255). Entries without one take
            // consecutive indices in list order, so two untagged entries land in slots 0 and 1.
            int slot = tag.m_128425_(SLOT_TAG, 99) ? (tag.m_128445_(SLOT_TAG) & 255) : legacy++;
            // Out-of-range slots and items other than the totem are dropped. A later entry for the
            // same slot overwrites an earlier one.
            if (slot >= 0 && slot < capacity && stack.m_150930_(Items.f_42747_)) {
                result.set(slot, stack);
            }
        }
        return result;
    }

    private static void writeSlots(ItemStack chestplate, List<ItemStack> slots, int capacity) {
        ListTag stored = new ListTag();
        // Only slots below capacity are written, and the new list fully replaces the previous one.
        for (int slot = 0; slot < Math.min(capacity, slots.size()); slot++) {
            ItemStack stack = slots.get(slot);
            if (!stack.m_41619_() && stack.m_150930_(Items.f_42747_)) {
                CompoundTag tag = stack.m_41739_(new CompoundTag());
                tag.m_128344_(SLOT_TAG, (byte) slot);
                stored.add(tag);
            }
        }
        chestplate.m_41784_().m_128365_(RELIQUARY_ITEMS, stored);
    }

    /**
     * A four-slot container in which only the first capacity slots are loaded and accept items,
     * and only the totem item.
     */
    private static final class ReliquaryContainer extends SimpleContainer {
        private final ServerPlayer player;
        private final ItemStack chestplate;
        private final int capacity;
        /**
         * True while the constructor fills the slots, so the change hook does not write back data
         * that was just read.
         */
        private boolean loading = true;

        private ReliquaryContainer(ServerPlayer player, ItemStack chestplate, int capacity) {
            super(4);
            this.player = player;
            this.chestplate = chestplate;
            this.capacity = capacity;
            List<ItemStack> slots = readSlots(chestplate, capacity);
            for (int i = 0; i < capacity; i++) {
                super.m_6836_(i, slots.get(i));
            }
            loading = false;
        }

        @Override
        public boolean m_7013_(int slot, ItemStack stack) {
            return slot >= 0 && slot < capacity && stack.m_150930_(Items.f_42747_);
        }

        @Override
        public boolean m_6542_(Player player) {
            // Valid only while the same chestplate instance, compared by identity, is still in the
            // chest slot and still enchanted.
            return !this.player.m_213877_() && hasReliquary(chestplate) && this.player.m_6844_(EquipmentSlot.CHEST) == chestplate;
        }

        @Override
        public void m_6596_() {
            super.m_6596_();
            // Every change after loading is saved to NBT at once.
            if (!loading) {
                save();
            }
        }

        @Override
        public void m_5785_(Player player) {
            save();
            super.m_5785_(player);
        }

        private void save() {
            // Skips writing when the player has been removed or the chestplate no longer has the
            // enchantment.
            if (player.m_213877_() || !hasReliquary(chestplate)) {
                return;
            }
            // All four slots are copied, but writeSlots keeps only those below capacity.
            List<ItemStack> slots = new ArrayList<>(4);
            for (int i = 0; i < 4; i++) {
                slots.add(m_8020_(i).m_41777_());
            }
            writeSlots(chestplate, slots, capacity);
        }
    }
}
