package net.minecraft.world.entity.npc;

import java.util.HashSet;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's AbstractVillager: a trading mob with its offers and trading player. */
public abstract class AbstractVillager extends AgeableMob {
    @Nullable protected MerchantOffers f_35261_;
    @Nullable private Player tradingPlayer;

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) { super(type, level); }

    /** getOffers: a villager with no offers yet generates them for its current data. */
    public MerchantOffers m_6616_() { if (f_35261_ == null) { f_35261_ = new MerchantOffers(); m_7604_(); } return f_35261_; }
    /** updateTrades */
    protected void m_7604_() {}
    /** addOffersFromItemListings: up to count distinct listings, picked at random. */
    protected void m_35277_(MerchantOffers offers, VillagerTrades.ItemListing[] listings, int count) {
        Set<Integer> picked = new HashSet<>();
        if (listings.length > count) { while (picked.size() < count) picked.add(m_217043_().m_188503_(listings.length)); }
        else { for (int i = 0; i < listings.length; i++) picked.add(i); }
        for (int i : picked) { MerchantOffer offer = listings[i].m_213663_(this, m_217043_()); if (offer != null) offers.add(offer); }
    }
    @Nullable public Player m_7962_() { return tradingPlayer; }
    public void m_7189_(@Nullable Player player) { tradingPlayer = player; }
}
