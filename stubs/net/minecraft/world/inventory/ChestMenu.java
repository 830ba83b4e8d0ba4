package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's ChestMenu: rows of 9 container slots over the player's inventory. */
public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final int containerRows;

    public ChestMenu(MenuType<?> type, int id, Inventory inventory, Container container, int rows) {
        super(type, id);
        m_38869_(container, rows * 9);
        this.container = container;
        this.containerRows = rows;
        container.m_5856_(inventory.f_35978_);
        int offset = (rows - 4) * 18;
        for (int row = 0; row < rows; row++) for (int col = 0; col < 9; col++) m_38897_(new Slot(container, col + row * 9, 8 + col * 18, 18 + row * 18));
        addPlayerSlots(inventory, 8, 103 + offset);
    }

    /** sixRows with a given container */
    public static ChestMenu m_39246_(int id, Inventory inventory, Container container) { return new ChestMenu(MenuType.f_39962_, id, inventory, container, 6); }

    public Container m_39261_() { return container; }

    @Override
    public boolean m_6875_(Player player) { return container.m_6542_(player); }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack result = ItemStack.f_41583_;
        Slot slot = f_38839_.get(index);
        if (slot.m_6657_()) {
            ItemStack moving = slot.m_7993_();
            result = moving.m_41777_();
            int chestSlots = containerRows * 9;
            if (index < chestSlots) {
                if (!m_38903_(moving, chestSlots, f_38839_.size(), true)) return ItemStack.f_41583_;
            } else if (!m_38903_(moving, 0, chestSlots, false)) {
                return ItemStack.f_41583_;
            }
            if (moving.m_41619_()) slot.m_269060_(ItemStack.f_41583_); else slot.m_6654_();
        }
        return result;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        container.m_5785_(player);
    }
}
