/*
 * Menu base that keeps its slots, data slots and the carried stack, with simplified click and
 * shift-move handling.
 */
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's AbstractContainerMenu: its slots, data slots and carried stack, with the game's shift-move and pickup clicks. */
public abstract class AbstractContainerMenu {
    public final List<Slot> f_38839_ = new ArrayList<>();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    @Nullable private final MenuType<?> menuType;
    public final int f_38840_;
    private ItemStack carried = ItemStack.f_41583_;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    protected static void m_38869_(Container container, int size) {
        if (container.m_6643_() < size) throw new IllegalArgumentException("Container size " + container.m_6643_() + " is smaller than expected " + size);
    }

    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    protected DataSlot m_38895_(DataSlot slot) {
        dataSlots.add(slot);
        return slot;
    }

    public Slot m_38853_(int index) { return f_38839_.get(index); }

    /** Nothing to send: there is no remote client. */
    public void m_38946_() {}

    /**
     * Sends nothing, unlike Minecraft, which sends every slot, the carried stack and the data
     * slots to the remote player.
     */
    public void m_150429_() {}

    public ItemStack m_142621_() { return carried; }

    public void m_142503_(ItemStack stack) { carried = stack; }

    public boolean m_6366_(Player player, int id) { return false; }

    public abstract boolean m_6875_(Player player);

    public abstract ItemStack m_7648_(Player player, int index);

    public void m_6199_(Container container) { m_38946_(); }

    /** removed: a carried stack goes back to the player's inventory, or is dropped. */
    public void m_6877_(Player player) {
        if (!carried.m_41619_()) {
            if (!player.m_150109_().m_36054_(carried)) player.m_36176_(carried, false);
            carried = ItemStack.f_41583_;
        }
    }

    /** clicked: pickup (left takes or places all, right half or one) and shift quick-move. */
    public void m_150399_(int slotId, int button, ClickType type, Player player) {
        // A click outside the slot list does nothing here, while Minecraft drops the carried stack
        // on an outside pickup click.
        if (slotId < 0 || slotId >= f_38839_.size()) return;
        Slot slot = f_38839_.get(slotId);
        if (type == ClickType.QUICK_MOVE) {
            if (!slot.m_8010_(player)) return;
            ItemStack moved = m_7648_(player, slotId);
            while (!moved.m_41619_() && slot.m_7993_().m_150930_(moved.m_41720_())) moved = m_7648_(player, slotId);
            return;
        }
        // Only pickup and quick-move are handled; Minecraft also handles swap, clone, throw, drag
        // and pick-all clicks.
        if (type != ClickType.PICKUP) return;
        ItemStack here = slot.m_7993_();
        if (carried.m_41619_()) {
            if (here.m_41619_() || !slot.m_8010_(player)) return;
            int take = button == 0 ? here.m_41613_() : (here.m_41613_() + 1) / 2;
            carried = slot.m_6201_(take);
            slot.m_142406_(player, carried);
        } else if (slot.m_5857_(carried)) {
            if (here.m_41619_() || ItemStack.m_150942_(here, carried)) {
                carried = slot.m_150659_(carried, button == 0 ? carried.m_41613_() : 1);
            } else if (carried.m_41613_() <= slot.m_5866_(carried) && slot.m_8010_(player)) {
                slot.m_5852_(carried);
                carried = here;
            }
        }
        slot.m_6654_();
    }


    /** Stand-in helper: the player's three inventory rows and hotbar, left edge at x, top row at y. */
    protected void addPlayerSlots(Inventory inventory, int x, int y) {
        for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++) m_38897_(new Slot(inventory, col + row * 9 + 9, x + col * 18, y + row * 18));
        for (int col = 0; col < 9; col++) m_38897_(new Slot(inventory, col, x + col * 18, y + 58));
    }

    /** Stand-in helper: shift-click from the first machineSlots slots to the player's, or back into [0, inputSlots). */
    protected ItemStack quickMoveBetween(int index, int machineSlots, int inputSlots) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack moving = slot.m_7993_();
        ItemStack result = moving.m_41777_();
        if (index < machineSlots ? !m_38903_(moving, machineSlots, machineSlots + 36, true) : !m_38903_(moving, 0, inputSlots, false)) return ItemStack.f_41583_;
        if (moving.m_41619_()) slot.m_269060_(ItemStack.f_41583_); else slot.m_6654_();
        return result;
    }

    /** moveItemStackTo: merges into matching stacks in the range, then fills empty slots. */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.m_41741_() > 1) {
            for (int i = reverse ? end - 1 : start; !stack.m_41619_() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = f_38839_.get(i);
                ItemStack there = slot.m_7993_();
                if (!there.m_41619_() && ItemStack.m_150942_(stack, there)) {
                    int max = slot.m_5866_(stack);
                    int total = there.m_41613_() + stack.m_41613_();
                    if (total <= max) {
                        stack.m_41764_(0);
                        there.m_41764_(total);
                        slot.m_6654_();
                        moved = true;
                    } else if (there.m_41613_() < max) {
                        stack.m_41774_(max - there.m_41613_());
                        there.m_41764_(max);
                        slot.m_6654_();
                        moved = true;
                    }
                }
            }
        }
        if (!stack.m_41619_()) {
            for (int i = reverse ? end - 1 : start; reverse ? i >= start : i < end; i += reverse ? -1 : 1) {
                Slot slot = f_38839_.get(i);
                if (slot.m_7993_().m_41619_() && slot.m_5857_(stack)) {
                    int max = slot.m_5866_(stack);
                    slot.m_269060_(stack.m_41620_(Math.min(stack.m_41613_(), max)));
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }
}
