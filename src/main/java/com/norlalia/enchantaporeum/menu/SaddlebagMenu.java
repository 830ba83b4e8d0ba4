/*
 * Builds a chest-style menu with 54 storage slots above the player's 27 inventory slots and 9
 * hotbar slots. Only the first `capacity` storage slots accept items, allow pickup or are active.
 * The client builds the menu from a capacity read off the buffer, backed by a new 54-slot
 * SimpleContainer, while the server passes its own container. Both paths clamp the capacity to
 * 9..54. Shift-clicks move items between the storage range and the player range, and closing the
 * menu notifies the container and marks it changed.
 */
package com.norlalia.enchantaporeum.menu;

import com.norlalia.enchantaporeum.registry.ModMenus;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class SaddlebagMenu extends AbstractContainerMenu {
    public static final int MAX_SLOTS = 54;

    private final Container storage;
    private final int capacity;

    public SaddlebagMenu(int id, Inventory inventory, FriendlyByteBuf buffer) {
        // The buffer is read only once, for the capacity, so whoever opens the menu must write
        // that value first.
        this(id, inventory, new SimpleContainer(MAX_SLOTS), buffer.m_130242_());
    }

    public SaddlebagMenu(int id, Inventory inventory, Container storage, int capacity) {
        super(ModMenus.SADDLEBAGS.get(), id);
        m_38869_(storage, MAX_SLOTS);
        this.storage = storage;
        // The clamp turns a capacity of 0 into 9 and 100 into 54, so at least one full row is
        // always usable.
        this.capacity = Math.max(9, Math.min(MAX_SLOTS, capacity));
        storage.m_5856_(inventory.f_35978_);

        // All 54 storage slots are added whatever the capacity, so the player slots always sit at
        // indices 54..89, and SaddlebagSlot switches off the unused ones. For example, row 2,
        // column 3 is index 21, drawn at x 62, y 54.
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 9; col++) {
                int index = col + row * 9;
                this.m_38897_(new SaddlebagSlot(storage, index, 8 + col * 18, 18 + row * 18, this.capacity));
            }
        }
        // The player inventory uses container indices 9..35 and starts at y 139, below the sixth
        // storage row.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                this.m_38897_(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 139 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            this.m_38897_(new Slot(inventory, col, 8 + col * 18, 197));
        }
    }

    public int capacity() {
        return this.capacity;
    }

    @Override
    public boolean m_6875_(Player player) {
        return this.storage.m_6542_(player);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack result = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) {
            return result;
        }
        ItemStack moving = slot.m_7993_();
        result = moving.m_41777_();
        // A storage slot moves its items into the player range, filling from the end. A player
        // slot may only move items into storage slots 0..capacity-1, so locked slots never receive
        // items by shift-click.
        if (index < MAX_SLOTS) {
            if (!this.m_38903_(moving, MAX_SLOTS, this.f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }
        } else if (!this.m_38903_(moving, 0, this.capacity, false)) {
            return ItemStack.f_41583_;
        }
        // An emptied source slot is set to the empty stack; otherwise it is only marked changed,
        // keeping the leftover.
        if (moving.m_41619_()) {
            slot.m_269060_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        return result;
    }

    @Override
    public void m_6877_(Player player) {
        // The base removal runs first, then the container gets the stop-open notification and a
        // final change mark.
        super.m_6877_(player);
        this.storage.m_5785_(player);
        this.storage.m_6596_();
    }

    private static final class SaddlebagSlot extends Slot {
        private final int capacity;

        private SaddlebagSlot(Container container, int index, int x, int y, int capacity) {
            super(container, index, x, y);
            this.capacity = capacity;
        }

        /**
         * Each of the three overrides compares the slot's container index against the capacity, so
         * slots past the limit reject items, refuse pickup and report themselves inactive.
         */
        @Override
        public boolean m_5857_(ItemStack stack) {
            return this.f_40219_ < this.capacity;
        }

        @Override
        public boolean m_8010_(Player player) {
            return this.f_40219_ < this.capacity && super.m_8010_(player);
        }

        @Override
        public boolean m_6659_() {
            return this.f_40219_ < this.capacity;
        }
    }
}
