/*
 * Menu over a small storage container whose slots accept only ArrowItem stacks, showing one to
 * MAX_SLOTS storage slots above the player's inventory and hotbar. The capacity given by the
 * caller or the buffer decides how many storage slots exist. m_7648_ also uses that capacity as
 * the boundary between storage positions and player positions. On close, storage gets m_5785_ and
 * then m_6596_, and saveStorage lets other code call m_6596_ without closing the menu.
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
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.ItemStack;

public final class QuiverMenu extends AbstractContainerMenu {
    public static final int MAX_SLOTS = 4;

    private final Container storage;
    private final int capacity;

    public QuiverMenu(int id, Inventory inventory, FriendlyByteBuf buffer) {
        // The buffer carries only the capacity; storage here is a fresh SimpleContainer of
        // MAX_SLOTS.
        this(id, inventory, new SimpleContainer(MAX_SLOTS), buffer.m_130242_());
    }

    public QuiverMenu(int id, Inventory inventory, Container storage, int capacity) {
        super(ModMenus.QUIVER.get(), id);
        m_38869_(storage, MAX_SLOTS);
        this.storage = storage;
        // Capacity is forced into 1..MAX_SLOTS, so 0 becomes 1 and 7 becomes 4. Storage indexes
        // from capacity up to MAX_SLOTS - 1 get no slot.
        this.capacity = Math.max(1, Math.min(MAX_SLOTS, capacity));
        storage.m_5856_(inventory.f_35978_);
        // Centres the row over the nine-column grid. With capacity 4 the start is 8 + 5 * 9 = 53,
        // giving x positions 53, 71, 89 and 107. The midpoint of 53 and 107 is 80, the same as the
        // midpoint of the grid's 8 and 152.
        int quiverStartX = 8 + (9 - this.capacity) * 9;
        for (int slot = 0; slot < this.capacity; slot++) {
            m_38897_(new QuiverSlot(storage, slot, quiverStartX + slot * 18, 18));
        }

        // Player positions begin right after the storage slots, so their menu indexes shift with
        // capacity.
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

    public boolean m_6875_(Player player) {
        return storage.m_6542_(player);
    }

    public ItemStack m_7648_(Player player, int index) {
        ItemStack result = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) return result;

        ItemStack moving = slot.m_7993_();
        result = moving.m_41777_();
        // Positions below capacity are storage. A stack coming from the player side must be an
        // ArrowItem, and this is checked before m_38903_, so other items are refused outright.
        if (index < capacity) {
            if (!m_38903_(moving, capacity, this.f_38839_.size(), true)) return ItemStack.f_41583_;
        } else if (!(moving.m_41720_() instanceof ArrowItem) || !m_38903_(moving, 0, capacity, false)) {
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

    private static final class QuiverSlot extends Slot {
        private QuiverSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        public boolean m_5857_(ItemStack stack) {
            return stack.m_41720_() instanceof ArrowItem;
        }
    }
}
