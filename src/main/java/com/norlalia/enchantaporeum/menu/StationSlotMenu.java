/*
 * Builds a menu with one station slot above the player's inventory and hotbar, working in one of
 * two modes set by a flag. In bottle mode the slot accepts only f_42590_ items and holds up to 64.
 * Otherwise it accepts any item, but only one at a time. On the client the flag is read from the
 * buffer and backed by a new one-slot SimpleContainer. Shift-clicks move items between slot 0 and
 * player slots 1..36, and the bottle filter is applied before anything moves into the station.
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
import net.minecraft.world.item.Items;

public final class StationSlotMenu extends AbstractContainerMenu {
    private static final int STATION_SLOTS = 1;

    private final Container station;
    private final boolean bottleStation;

    public StationSlotMenu(int id, Inventory inventory, FriendlyByteBuf buffer) {
        // The flag is the only value read, so the opening side must write exactly one boolean.
        this(id, inventory, new SimpleContainer(STATION_SLOTS), buffer.readBoolean());
    }

    public StationSlotMenu(int id, Inventory inventory, Container station, boolean bottleStation) {
        super(ModMenus.STATION_SLOT.get(), id);
        m_38869_(station, STATION_SLOTS);
        this.station = station;
        this.bottleStation = bottleStation;
        station.m_5856_(inventory.f_35978_);

        // The station slot is index 0, so the player inventory takes indices 1..27 and the hotbar
        // 28..36.
        this.m_38897_(new StationSlot(station, 0, 80, 20, bottleStation));

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                this.m_38897_(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 51 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            this.m_38897_(new Slot(inventory, column, 8 + column * 18, 109));
        }
    }

    public boolean isBottleStation() {
        return this.bottleStation;
    }

    @Override
    public boolean m_6875_(Player player) {
        return this.station.m_6542_(player);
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
        // Items in the station go to the player range, hotbar end first. Items from the player may
        // only go into slot 0.
        if (index < STATION_SLOTS) {
            if (!this.m_38903_(moving, STATION_SLOTS, this.f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }
        } else {
            // In bottle mode other items are refused before any move, so shift-clicking them
            // changes nothing and returns the empty stack.
            if (this.bottleStation && !moving.m_150930_(Items.f_42590_)) {
                return ItemStack.f_41583_;
            }
            if (!this.m_38903_(moving, 0, STATION_SLOTS, false)) {
                return ItemStack.f_41583_;
            }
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
        // Only the stop-open notification is sent on close; unlike the saddlebag menu, the
        // container is not marked changed here.
        this.station.m_5785_(player);
    }

    private static final class StationSlot extends Slot {
        private final boolean bottleStation;

        StationSlot(Container container, int index, int x, int y, boolean bottleStation) {
            super(container, index, x, y);
            this.bottleStation = bottleStation;
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            return !this.bottleStation || stack.m_150930_(Items.f_42590_);
        }

        @Override
        public int m_6641_() {
            // A non-bottle station holds a single item, while the bottle station holds up to 64.
            return this.bottleStation ? 64 : 1;
        }
    }
}
