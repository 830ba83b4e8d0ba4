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

    /**
     * Unlike Minecraft's grindstone, this stub never computes a result, and either input slot
     * takes any item.
     */
    public GrindstoneMenu(int id, Inventory inventory) {
        super(null, id);
        m_38897_(new Slot(f_39559_, 0, 49, 19));
        m_38897_(new Slot(f_39559_, 1, 49, 40));
        m_38897_(new Slot(f_39560_, 0, 129, 34) {
            @Override public boolean m_5857_(ItemStack stack) { return false; }
        });
        addPlayerSlots(inventory, 8, 84);
    }

    @Override
    public boolean m_6875_(Player player) { return true; }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return quickMoveBetween(index, 3, 2);
    }
}
