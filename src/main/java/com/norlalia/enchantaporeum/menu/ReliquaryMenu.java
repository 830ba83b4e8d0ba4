/*
 * Menu over a small storage container whose slots accept only Items.f_42747_, with one to
 * MAX_SLOTS storage slots above the player's inventory and hotbar. Besides handling slots, it
 * offers firstStoredTotem, which reads a stored item without changing storage, and
 * consumeStoredTotem, which removes one. Both scan storage in index order and look only at the
 * first capacity indexes. Positions below capacity are storage and the rest belong to the player,
 * which is the boundary m_7648_ uses.
 */
package com.norlalia.enchantaporeum.menu;

import com.norlalia.enchantaporeum.registry.ModMenus;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class ReliquaryMenu extends AbstractContainerMenu {
    public static final int MAX_SLOTS = 4;

    private final Container storage;
    private final int capacity;

    public ReliquaryMenu(int id, Inventory inventory, FriendlyByteBuf buffer) {
        // The buffer carries only the capacity; storage here is a fresh SimpleContainer of
        // MAX_SLOTS.
        this(id, inventory, new SimpleContainer(MAX_SLOTS), buffer.m_130242_());
    }

    public ReliquaryMenu(int id, Inventory inventory, Container storage, int capacity) {
        super(ModMenus.RELIQUARY.get(), id);
        m_38869_(storage, MAX_SLOTS);
        this.storage = storage;
        // Capacity is forced into 1..MAX_SLOTS, so 0 becomes 1 and 9 becomes 4.
        this.capacity = Math.max(1, Math.min(MAX_SLOTS, capacity));
        storage.m_5856_(inventory.f_35978_);
        // Centres the storage row over the nine-column grid. For example, capacity 2 starts at 8 +
        // 7 * 9 = 71, giving slots at 71 and 89.
        int startX = 8 + (9 - this.capacity) * 9;

        for (int slot = 0; slot < this.capacity; slot++) {
            m_38897_(new TotemSlot(storage, slot, startX + slot * 18, 18));
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                m_38897_(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 51 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            m_38897_(new Slot(inventory, column, 8 + column * 18, 109));
        }
    }

    public int capacity() {
        return capacity;
    }

    public void saveStorage() {
        storage.m_6596_();
    }

    /**
     * Returns a copy of the first matching stack with its count set to 1, so callers can show or
     * test it without touching storage. With no match it returns ItemStack.f_41583_. Slots from
     * capacity upward are never searched, even though storage has MAX_SLOTS.
     */
    public ItemStack firstStoredTotem() {
        for (int slot = 0; slot < capacity; slot++) {
            ItemStack stack = storage.m_8020_(slot);
            if (stack.m_150930_(Items.f_42747_)) {
                ItemStack copy = stack.m_41777_();
                copy.m_41764_(1);
                return copy;
            }
        }
        return ItemStack.f_41583_;
    }

    /**
     * Calls m_41774_(1) on the first matching stack and writes the result back through m_6836_,
     * using the empty stack when m_41619_ reports it. It then calls m_6596_. Each call touches one
     * slot, and false means no slot below capacity matched.
     */
    public boolean consumeStoredTotem() {
        for (int slot = 0; slot < capacity; slot++) {
            ItemStack stack = storage.m_8020_(slot);
            if (!stack.m_150930_(Items.f_42747_)) continue;
            stack.m_41774_(1);
            if (stack.m_41619_()) {
                storage.m_6836_(slot, ItemStack.f_41583_);
            } else {
                storage.m_6836_(slot, stack);
            }
            storage.m_6596_();
            return true;
        }
        return false;
    }

    public boolean m_6875_(Player player) {
        return storage.m_6542_(player);
    }

    public ItemStack m_7648_(Player player, int index) {
        ItemStack result = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) return result;

        ItemStack moving = slot.m_7993_();
        result = moving.m_41777_();
        // Outgoing moves go to the player positions. An incoming stack must match Items.f_42747_
        // before m_38903_ is tried.
        if (index < capacity) {
            if (!m_38903_(moving, capacity, this.f_38839_.size(), true)) return ItemStack.f_41583_;
        } else if (!moving.m_150930_(Items.f_42747_) || !m_38903_(moving, 0, capacity, false)) {
            return ItemStack.f_41583_;
        }

        if (moving.m_41619_()) {
            slot.m_269060_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        return result;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        storage.m_5785_(player);
        storage.m_6596_();
    }

    private static final class TotemSlot extends Slot {
        private TotemSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        public boolean m_5857_(ItemStack stack) {
            return stack.m_150930_(Items.f_42747_);
        }
    }
}
