package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's BrewingStandMenu: three bottle slots, ingredient and fuel over the player's inventory. */
public class BrewingStandMenu extends AbstractContainerMenu {
    private final Container f_39085_;

    public BrewingStandMenu(int id, Inventory inventory) { this(id, inventory, new SimpleContainer(5)); }

    public BrewingStandMenu(int id, Inventory inventory, Container brewingStand) {
        super(null, id);
        m_38869_(brewingStand, 5);
        this.f_39085_ = brewingStand;
        m_38897_(new Slot(brewingStand, 0, 56, 51));
        m_38897_(new Slot(brewingStand, 1, 79, 58));
        m_38897_(new Slot(brewingStand, 2, 102, 51));
        m_38897_(new Slot(brewingStand, 3, 79, 17));
        m_38897_(new Slot(brewingStand, 4, 17, 17));
        for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++) m_38897_(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++) m_38897_(new Slot(inventory, col, 8 + col * 18, 142));
    }

    @Override
    public boolean m_6875_(Player player) { return f_39085_.m_6542_(player); }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack moving = slot.m_7993_();
        ItemStack result = moving.m_41777_();
        if (index < 5 ? !m_38903_(moving, 5, 41, true) : !m_38903_(moving, 0, 5, false)) return ItemStack.f_41583_;
        if (moving.m_41619_()) slot.m_269060_(ItemStack.f_41583_); else slot.m_6654_();
        return result;
    }
}
