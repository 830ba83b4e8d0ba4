package net.minecraft.world.entity.npc;

import javax.annotation.Nullable;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's AbstractVillager: a trading mob with its offers and trading player. */
public abstract class AbstractVillager extends AgeableMob {
    @Nullable protected MerchantOffers f_35261_;
    @Nullable private Player tradingPlayer;

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) { super(type, level); }

    public MerchantOffers m_6616_() { if (f_35261_ == null) f_35261_ = new MerchantOffers(); return f_35261_; }
    @Nullable public Player m_7962_() { return tradingPlayer; }
    public void m_7189_(@Nullable Player player) { tradingPlayer = player; }
}
