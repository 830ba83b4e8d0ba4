package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffers;

/** Stand-in for Minecraft's MerchantMenu: two payment slots, a result and the offers shown. */
public class MerchantMenu extends AbstractContainerMenu {
    private final SimpleContainer tradeContainer = new SimpleContainer(3);
    private MerchantOffers offers = new MerchantOffers();

    /**
     * No merchant stands behind this stub: payments yield no result and offers set here reach no
     * trader.
     */
    public MerchantMenu(int id, Inventory inventory) {
        super(null, id);
        m_38897_(new Slot(tradeContainer, 0, 136, 37));
        m_38897_(new Slot(tradeContainer, 1, 162, 37));
        m_38897_(new Slot(tradeContainer, 2, 220, 37) {
            @Override public boolean m_5857_(ItemStack stack) { return false; }
        });
        addPlayerSlots(inventory, 108, 84);
    }

    /** setOffers */
    public void m_40046_(MerchantOffers offers) { this.offers = offers; }

    @Override
    public boolean m_6875_(Player player) { return true; }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return quickMoveBetween(index, 3, 2);
    }
}
