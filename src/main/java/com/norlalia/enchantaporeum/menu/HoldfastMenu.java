/*
 * Container menu that shows a backing container of TOTAL_SIZE slots through a 54-slot window with
 * two pages, followed by the player's main inventory rows and hotbar. PagedContainer maps each
 * window index to page * PAGE_SIZE + index in the backing container, and it treats positions past
 * the end of the backing container as empty. HoldfastSlot refuses placing or taking at those
 * positions. setPage, reached through m_6366_ with button ids 0 and 1, changes the page field that
 * PagedContainer reads on every call, so after a switch the same 54 slots show the other part of
 * the backing store.
 */
package com.norlalia.enchantaporeum.menu;

import com.norlalia.enchantaporeum.registry.ModMenus;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class HoldfastMenu extends AbstractContainerMenu {
    /**
     * Six rows of nine slots. Page 0 covers backing indexes 0 to 53, and page 1 covers 54 to 80,
     * because TOTAL_SIZE leaves only 27 slots for it.
     */
    public static final int PAGE_SIZE = 54;
    public static final int TOTAL_SIZE = 81;

    private final Container backing;
    private final PagedContainer pageView;

    /**
     * Holds 0 or 1. PagedContainer reads this field directly, so changing it redirects every page
     * slot at once.
     */
    private int page;

    public HoldfastMenu(int id, Inventory inventory) {
        this(id, inventory, new SimpleContainer(TOTAL_SIZE));
    }

    public HoldfastMenu(int id, Inventory inventory, Container backing) {
        super(ModMenus.HOLDFAST.get(), id);
        m_38869_(backing, TOTAL_SIZE);
        this.backing = backing;
        this.pageView = new PagedContainer(backing, this);
        backing.m_5856_(inventory.f_35978_);
        // Window indexes run 0 to 53, row by row, at 18-pixel spacing. They are added first so
        // that menu positions below PAGE_SIZE are exactly the page slots that m_7648_ relies on.
        for (int row = 0; row < 6; row++) {
            for (int column = 0; column < 9; column++) {
                m_38897_(new HoldfastSlot(pageView, column + row * 9, 8 + column * 18, 18 + row * 18));
            }
        }
        // Player main inventory indexes 9 to 35 follow, then hotbar indexes 0 to 8. This puts menu
        // positions 54 to 80 on the main rows and 81 to 89 on the hotbar.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                m_38897_(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 139 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            m_38897_(new Slot(inventory, column, 8 + column * 18, 197));
        }
    }

    public int page() {
        return page;
    }

    public boolean setPage(int requested) {
        // The request is forced into 0..1, so 5 becomes page 1 and -2 becomes page 0. The method
        // returns false when the page would not change, and m_6366_ passes that result on.
        int next = Math.max(0, Math.min(1, requested));
        if (next == page) return false;
        page = next;
        m_38946_();
        return true;
    }

    /**
     * Only button ids 0 and 1 are accepted, and each names the page to show.
     */
    public boolean m_6366_(Player player, int id) {
        return (id == 0 || id == 1) && setPage(id);
    }

    public boolean m_6875_(Player player) {
        return backing.m_6542_(player);
    }

    public ItemStack m_7648_(Player player, int slotIndex) {
        ItemStack result = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(slotIndex);
        if (!slot.m_6657_()) return result;

        ItemStack moving = slot.m_7993_();
        result = moving.m_41777_();
        // A stack in a page slot goes to the player positions from PAGE_SIZE to the end, and a
        // player stack goes to the 54 page slots. If the move fails, the empty stack is returned.
        if (slotIndex < PAGE_SIZE) {
            if (!m_38903_(moving, PAGE_SIZE, this.f_38839_.size(), true)) return ItemStack.f_41583_;
        } else if (!m_38903_(moving, 0, PAGE_SIZE, false)) {
            return ItemStack.f_41583_;
        }

        // An emptied source slot is set to the empty stack; otherwise m_6654_ is called on it. The
        // returned copy holds the stack as it was before the move.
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
        backing.m_5785_(player);
    }

    // Maps the visible page slots onto the current page of the backing container.
    private static final class PagedContainer implements Container {
        private final Container backing;
        private final HoldfastMenu menu;

        private PagedContainer(Container backing, HoldfastMenu menu) {
            this.backing = backing;
            this.menu = menu;
        }

        /**
         * For example, slot 10 on page 1 maps to backing index 64.
         */
        private int actual(int slot) {
            return menu.page * PAGE_SIZE + slot;
        }

        /**
         * Compared against backing.m_6643_(), the method this class answers with PAGE_SIZE. With
         * 81 backing slots, page 1 slot 26 maps to 80 and is accessible, while slot 27 maps to 81
         * and is not.
         */
        private boolean isAccessible(int slot) {
            return actual(slot) < backing.m_6643_();
        }

        /**
         * Reports a single page, so window indexes stay 0 to 53 whichever page is shown.
         */
        public int m_6643_() {
            return PAGE_SIZE;
        }
        /**
         * Only accessible positions are checked, so page 1 counts as empty when its 27 mapped
         * slots are empty.
         */
        public boolean m_7983_() {
            for (int slot = 0; slot < PAGE_SIZE; slot++) {
                if (isAccessible(slot) && !m_8020_(slot).m_41619_()) return false;
            }
            return true;
        }
        public ItemStack m_8020_(int slot) {
            return isAccessible(slot) ? backing.m_8020_(actual(slot)) : ItemStack.f_41583_;
        }
        public ItemStack m_7407_(int slot, int amount) {
            return isAccessible(slot) ? backing.m_7407_(actual(slot), amount) : ItemStack.f_41583_;
        }
        public ItemStack m_8016_(int slot) {
            return isAccessible(slot) ? backing.m_8016_(actual(slot)) : ItemStack.f_41583_;
        }
        public void m_6836_(int slot, ItemStack stack) {
            if (isAccessible(slot)) backing.m_6836_(actual(slot), stack);
        }
        public void m_6596_() {
            backing.m_6596_();
        }
        public boolean m_6542_(Player player) {
            return backing.m_6542_(player);
        }
        /**
         * Clears only the slots mapped on the current page and leaves the other page as it is.
         */
        public void m_6211_() {
            for (int slot = 0; slot < PAGE_SIZE; slot++) {
                if (isAccessible(slot)) backing.m_6836_(actual(slot), ItemStack.f_41583_);
            }
        }
    }

    private static final class HoldfastSlot extends Slot {
        private final PagedContainer page;

        private HoldfastSlot(PagedContainer page, int index, int x, int y) {
            super(page, index, x, y);
            this.page = page;
        }

        /**
         * Any stack is accepted at a mapped position, and none at a position past the end of the
         * backing container.
         */
        public boolean m_5857_(ItemStack stack) {
            return page.isAccessible(f_40219_);
        }

        public boolean m_8010_(Player player) {
            return page.isAccessible(f_40219_) && super.m_8010_(player);
        }
    }
}
