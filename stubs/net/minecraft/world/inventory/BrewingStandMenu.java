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
        // Plain slots take any item here, unlike Minecraft's, whose bottle, ingredient and fuel
        // slots accept only fitting items.
        m_38897_(new Slot(brewingStand, 0, 56, 51));
        m_38897_(new Slot(brewingStand, 1, 79, 58));
        m_38897_(new Slot(brewingStand, 2, 102, 51));
        m_38897_(new Slot(brewingStand, 3, 79, 17));
        m_38897_(new Slot(brewingStand, 4, 17, 17));
        addPlayerSlots(inventory, 8, 84);
    }

    @Override
    public boolean m_6875_(Player player) { return f_39085_.m_6542_(player); }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return quickMoveBetween(index, 5, 5);
    }
}
