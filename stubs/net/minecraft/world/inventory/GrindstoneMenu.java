package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's GrindstoneMenu: two input slots and a result over the player's inventory. */
public class GrindstoneMenu extends AbstractContainerMenu {
    final Container f_39559_ = new SimpleContainer(2);
    private final Container f_39560_ = new SimpleContainer(1);

    public GrindstoneMenu(int id, Inventory inventory) {
        super(null, id);
        m_38897_(new Slot(f_39559_, 0, 49, 19));
        m_38897_(new Slot(f_39559_, 1, 49, 40));
        m_38897_(new Slot(f_39560_, 0, 129, 34) {
            @Override public boolean m_5857_(ItemStack stack) { return false; }
        });
        for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++) m_38897_(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++) m_38897_(new Slot(inventory, col, 8 + col * 18, 142));
    }

    @Override
    public boolean m_6875_(Player player) { return true; }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack moving = slot.m_7993_();
        ItemStack result = moving.m_41777_();
        if (index < 3 ? !m_38903_(moving, 3, 39, true) : !m_38903_(moving, 0, 2, false)) return ItemStack.f_41583_;
        if (moving.m_41619_()) slot.m_269060_(ItemStack.f_41583_); else slot.m_6654_();
        return result;
    }
}
