package net.minecraft.world.entity.npc;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import javax.annotation.Nullable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Villager: the trading villager; keeps its data and offers, generating offers from VillagerTrades for its level. */
public class Villager extends AbstractVillager {
    /**
     * A plain field here; Minecraft's Villager holds its data in synched entity data.
     */
    private VillagerData data = new VillagerData(VillagerType.f_35821_, VillagerProfession.f_35585_, 1);

    public Villager(EntityType<? extends Villager> type, Level level) { super(type, level); }

    public VillagerData m_7141_() { return data; }
    public void m_34375_(VillagerData data) { this.data = data; }
    public void m_35476_(@Nullable MerchantOffers offers) { f_35261_ = offers; }
    @Override protected void m_7604_() {
        Int2ObjectMap<VillagerTrades.ItemListing[]> byLevel = VillagerTrades.f_35627_.get(data.m_35571_());
        VillagerTrades.ItemListing[] listings = byLevel == null ? null : byLevel.get(data.m_35576_());
        if (listings != null) m_35277_(m_6616_(), listings, 2);
    }
}
