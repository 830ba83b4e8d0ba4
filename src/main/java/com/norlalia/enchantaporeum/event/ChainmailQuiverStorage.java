/*
 * Stores arrows for the Quiver leggings as slot-tagged entries in an NBT list, with up to nine
 * stored slots, of which the first one to four (the clamped level) can be edited. open builds a
 * QuiverContainer that loads those slots and writes them back on every change and on close.
 * selectAmmo picks a random compatible arrow and records its slot and tick in persistent data;
 * consumePending removes one arrow only when called in that same tick. spillStorageOnBreak moves
 * every stored arrow into the inventory and deletes the list.
 */
package com.norlalia.enchantaporeum.event;

import com.norlalia.enchantaporeum.menu.QuiverMenu;
import com.norlalia.enchantaporeum.registry.ChainmailArmorEnchantments;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkHooks;

/**
 * Leg-armour quiver.  The menu's slots are a view over an NBT list stored on the leggings;
 * each Quiver level unlocks one of the four slots.
 */
@Mod.EventBusSubscriber(modid = "enchantaporeum", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ChainmailQuiverStorage {
    /**
     * Count of stored slots that are read and written; slots at or above the level stay in NBT
     * untouched when the visible slots are saved.
     */
    private static final int WIDTH = 9;
    /**
     * The container always has this size, but only the first level slots accept arrows.
     */
    private static final int VISIBLE_SLOTS = 4;
    private static final String QUIVER_ITEMS = "EnchantaporeumQuiverItems";

    private static final String SLOT_TAG = "Slot";
    /**
     * These keys tie a selectAmmo choice to the consumePending call that must come in the same
     * tick.
     */
    private static final String PENDING_SLOT = "enchantaporeum:quiver_pending_slot";
    private static final String PENDING_TICK = "enchantaporeum:quiver_pending_tick";

    private ChainmailQuiverStorage() {}

    public static boolean hasQuiver(ItemStack legs) {
        return !legs.m_41619_() && legs.getEnchantmentLevel(ChainmailArmorEnchantments.QUIVER) > 0;
    }

    public static int level(ItemStack legs) {
        // Clamps the level to 1..4, so level 6 still unlocks four slots.
        return hasQuiver(legs) ? Math.max(1, Math.min(4, legs.getEnchantmentLevel(ChainmailArmorEnchantments.QUIVER))) : 0;
    }

    public static void open(ServerPlayer player) {
        ItemStack legs = player.m_6844_(EquipmentSlot.LEGS);
        int level = level(legs);
        if (level <= 0) return;
        QuiverContainer container = new QuiverContainer(player, legs, level);
        NetworkHooks.openScreen(player, new SimpleMenuProvider(
                        (id, inventory, owner) -> new QuiverMenu(id, inventory, container, level),
                        Component.m_237113_("Quiver")),
                buffer -> buffer.m_130130_(level));
    }

    /** Random loading strategy: a weapon chooses uniformly among filled compatible quiver slots. */
    public static ItemStack selectAmmo(Player player, ItemStack weapon) {
        // Returns empty for a non-projectile weapon, for leggings without a quiver, or when no
        // filled slot is compatible.
        if (!(weapon.m_41720_() instanceof ProjectileWeaponItem projectileWeapon)) return ItemStack.f_41583_;
        ItemStack legs = player.m_6844_(EquipmentSlot.LEGS);
        int level = level(legs);
        if (level <= 0) return ItemStack.f_41583_;
        List<ItemStack> slots = readSlots(legs, level);
        List<Integer> compatible = new ArrayList<>();
        for (int i = 0; i < level; i++) {
            ItemStack candidate = slots.get(i);
            // A slot counts only if it holds an arrow that the weapon's m_6437_ predicate accepts;
            // locked slots are never considered.
            if (!candidate.m_41619_() && candidate.m_41720_() instanceof ArrowItem
                    && projectileWeapon.m_6437_().test(candidate)) compatible.add(i);
        }
        if (compatible.isEmpty()) return ItemStack.f_41583_;
        // The choice is uniform over compatible indices: with arrows only in slots 0 and 2, each
        // is picked half the time.
        int selectedSlot = compatible.get(player.m_217043_().m_188503_(compatible.size()));
        // Only the server records a pending slot, so a call on the client never leads to an arrow
        // being consumed.
        if (!player.m_9236_().f_46443_) {
            CompoundTag data = player.getPersistentData();
            data.m_128405_(PENDING_SLOT, selectedSlot);
            data.m_128405_(PENDING_TICK, player.f_19797_);
        }
        return slots.get(selectedSlot).m_41777_();
    }

    public static boolean hasPending(Player player) {
        CompoundTag data = player.getPersistentData();
        // The pending choice expires as soon as the tick counter moves on.
        return data.m_128441_(PENDING_SLOT) && data.m_128451_(PENDING_TICK) == player.f_19797_;
    }

    public static void consumePending(ServerPlayer player) {
        if (!hasPending(player)) return;
        int index = player.getPersistentData().m_128451_(PENDING_SLOT);
        ItemStack legs = player.m_6844_(EquipmentSlot.LEGS);
        int level = level(legs);
        // If the leggings were swapped or lost levels since the choice, the index can fall out of
        // range; the choice is then dropped and nothing is consumed.
        if (level <= 0 || index < 0 || index >= level) { clearPending(player); return; }
        List<ItemStack> slots = readSlots(legs, level);
        ItemStack ammo = slots.get(index);
        if (!ammo.m_41619_()) {
            // A stack reduced to nothing is left out when writeSlots writes the list back.
            ammo.m_41774_(1);
            slots.set(index, ammo);
            writeSlots(legs, slots, level);
        }
        clearPending(player);
    }

    public static void clearPending(Player player) {
        CompoundTag data = player.getPersistentData();
        data.m_128473_(PENDING_SLOT);
        data.m_128473_(PENDING_TICK);
    }

    /** Returns every stored arrow to the player's inventory when the leggings break. */
    public static void spillStorageOnBreak(ServerPlayer player, ItemStack legs) {
        if (!legs.m_41782_() || !legs.m_41783_().m_128425_(QUIVER_ITEMS, 9)) return;
        // An open menu counts as live only if its container wraps this exact leggings stack,
        // compared by identity.
        QuiverContainer live = player.f_36096_ instanceof QuiverMenu menu
                && menu.f_38839_.get(0).f_40218_ instanceof QuiverContainer container
                && container.leggings == legs ? container : null;
        // Saving first pushes unsaved menu edits into NBT, so the read below includes them.
        if (live != null) live.save();
        List<ItemStack> stored = readSlots(legs, WIDTH);
        if (live != null) {
            // With loading set, m_6596_ does not save, so clearing the container cannot write the
            // emptied slots back.
            live.loading = true;
            live.m_6211_();
            live.loading = false;
            player.m_6915_();
        }
        clearPending(player);
        // All nine stored slots are returned, including locked ones; the list is then removed so
        // the same arrows cannot be returned twice.
        for (ItemStack stack : stored) if (!stack.m_41619_()) player.m_150109_().m_150079_(stack.m_41777_());
        legs.m_41784_().m_128473_(QUIVER_ITEMS);
    }

    /** Keep an unclosed quiver's live arrows even if its player dies while the menu is open. */
    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player
                && player.f_36096_ instanceof QuiverMenu menu) {
            menu.saveStorage();
        }
    }

    private static List<ItemStack> readSlots(ItemStack legs, int level) {
        List<ItemStack> slots = new ArrayList<>(WIDTH);
        for (int i = 0; i < WIDTH; i++) slots.add(ItemStack.f_41583_);
        if (!legs.m_41782_() || !legs.m_41783_().m_128425_(QUIVER_ITEMS, 9)) return slots;
        ListTag list = legs.m_41783_().m_128437_(QUIVER_ITEMS, 10);
        int firstFreeByte = 0;
        for (int i = 0; i < list.size(); i++) {
            CompoundTag item = list.m_128728_(i);
            ItemStack stack = ItemStack.m_41712_(item);
            // Entries without a numeric slot tag are placed in order.
            int slot = item.m_128425_(SLOT_TAG, 99)
                    ? item.m_128445_(SLOT_TAG) & 255 : firstFreeByte++;
            // The byte is read unsigned, so a stored -1 becomes 255 and fails the range check.
            // Untagged entries are counted separately from tagged ones, a later entry for the same
            // slot replaces an earlier one, and non-arrow items are dropped.
            if (slot >= 0 && slot < WIDTH && stack.m_41720_() instanceof ArrowItem) slots.set(slot, stack);
        }
        return slots;
    }

    private static void writeSlots(ItemStack legs, List<ItemStack> visible, int level) {
        // Merges rather than replaces: only the first level slots are overwritten, so arrows in
        // locked slots survive, and each kept arrow is written with its index as a byte Slot tag.
        List<ItemStack> complete = readSlots(legs, WIDTH);
        for (int i = 0; i < Math.min(level, visible.size()); i++) complete.set(i, visible.get(i));
        ListTag list = new ListTag();
        for (int slot = 0; slot < complete.size(); slot++) {
            ItemStack stack = complete.get(slot);
            if (stack.m_41619_() || !(stack.m_41720_() instanceof ArrowItem)) continue;
            CompoundTag item = stack.m_41739_(new CompoundTag());
            item.m_128344_(SLOT_TAG, (byte) slot);
            list.add(item);
        }
        legs.m_41784_().m_128365_(QUIVER_ITEMS, list);
    }

    /** In-memory quiver content; every logical slot is saved back to the leggings tag. */
    private static final class QuiverContainer extends SimpleContainer {
        private final ServerPlayer player;
        private final ItemStack leggings;
        private final int level;
        /**
         * Starts as true so the m_6836_ calls in the constructor do not save a half-loaded
         * container.
         */
        private boolean loading = true;

        private QuiverContainer(ServerPlayer player, ItemStack leggings, int level) {
            super(VISIBLE_SLOTS);
            this.player = player;
            this.leggings = leggings;
            this.level = level;
            List<ItemStack> contents = readSlots(leggings, level);
            for (int i = 0; i < level; i++) m_6836_(i, contents.get(i));
            loading = false;
        }

        /**
         * The menu stays valid only while its own player still wears this very leggings stack at
         * the same level.
         */
        @Override public boolean m_6542_(Player viewer) {
            return viewer == player && !player.m_213877_() && !player.m_5833_()
                    && player.m_6844_(EquipmentSlot.LEGS) == leggings
                    && ChainmailQuiverStorage.level(leggings) == level;
        }
        /**
         * A level 2 quiver accepts arrows in slots 0 and 1 only.
         */
        @Override public boolean m_7013_(int slot, ItemStack stack) {
            return slot >= 0 && slot < level && stack.m_41720_() instanceof ArrowItem;
        }
        @Override public void m_6596_() {
            super.m_6596_();
            if (!loading) save();
        }
        @Override public void m_5785_(Player closer) {
            save();
            super.m_5785_(closer);
        }

        /**
         * Copies of all four slots are passed, and writeSlots uses only the first level of them.
         */
        private void save() {
            if (leggings.m_41619_()) return;
            List<ItemStack> complete = new ArrayList<>(VISIBLE_SLOTS);
            for (int i = 0; i < VISIBLE_SLOTS; i++) complete.add(m_8020_(i).m_41777_());
            writeSlots(leggings, complete, level);
        }
    }
}
