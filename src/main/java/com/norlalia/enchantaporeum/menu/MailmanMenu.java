/*
 * Single-slot menu for passing items to and from a courier entity, with the player's inventory and
 * hotbar below. The buffer constructor resolves the courier through m_6815_ on an id read from the
 * buffer, then reads the mayTake and mayLoad flags. Those two flags gate both direct clicks on
 * MailSlot and shift-moves in m_7648_. m_6875_ keeps the menu usable only while the courier is
 * non-null and passes m_6084_, the 64.0 distance check and the mailbag's own check.
 */
package com.norlalia.enchantaporeum.menu;

import com.norlalia.enchantaporeum.registry.ModMenus;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class MailmanMenu extends AbstractContainerMenu {
    private static final int MAIL_SLOTS = 1;

    private final Container mailbag;
    private final Entity courier;
    private final boolean mayTake;
    private final boolean mayLoad;

    public MailmanMenu(int id, Inventory inventory, FriendlyByteBuf buffer) {
        // Java evaluates arguments left to right, so the buffer must hold the courier id first,
        // then mayTake and mayLoad in that order. A null courier is handled by m_6875_.
        this(id, inventory, new SimpleContainer(MAIL_SLOTS), inventory.f_35978_.m_9236_().m_6815_(buffer.m_130242_()), buffer.readBoolean(), buffer.readBoolean());
    }

    public MailmanMenu(int id, Inventory inventory, Container mailbag, Entity courier, boolean mayTake, boolean mayLoad) {
        super(ModMenus.MAILMAN.get(), id);
        m_38869_(mailbag, MAIL_SLOTS);
        this.mailbag = mailbag;
        this.courier = courier;
        this.mayTake = mayTake;
        this.mayLoad = mayLoad;
        mailbag.m_5856_(inventory.f_35978_);
        // The mail slot is menu position 0. The player's main rows take positions 1 to 27 and the
        // hotbar takes 28 to 36.
        m_38897_(new MailSlot(mailbag, 0, 80, 20));

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                m_38897_(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 51 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            m_38897_(new Slot(inventory, column, 8 + column * 18, 109));
        }
    }

    public boolean m_6875_(Player player) {
        return courier != null && courier.m_6084_() && player.m_20280_(courier) <= 64.0D && mailbag.m_6542_(player);
    }

    public ItemStack m_7648_(Player player, int index) {
        ItemStack result = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) return result;

        ItemStack moving = slot.m_7993_();
        result = moving.m_41777_();
        // Shift-moving an item out needs mayTake, and moving one in needs mayLoad. When the flag
        // is off, the empty stack is returned and nothing moves.
        if (index < MAIL_SLOTS) {
            if (!mayTake || !m_38903_(moving, MAIL_SLOTS, this.f_38839_.size(), true)) return ItemStack.f_41583_;
        } else if (!mayLoad || !m_38903_(moving, 0, MAIL_SLOTS, false)) {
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
        mailbag.m_5785_(player);
    }

    /**
     * An inner class rather than a static one, so it reads mayLoad and mayTake from the enclosing
     * menu.
     */
    private final class MailSlot extends Slot {
        private MailSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        public boolean m_5857_(ItemStack stack) {
            // Placing a stack also needs m_41788_ on the stack and the container's own m_7013_
            // check for this slot.
            return mayLoad && stack.m_41788_() && this.f_40218_.m_7013_(getSlotIndex(), stack);
        }

        public boolean m_8010_(Player player) {
            return mayTake && super.m_8010_(player);
        }
    }
}
