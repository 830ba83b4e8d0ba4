package net.minecraft.world.entity.npc;

import javax.annotation.Nullable;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.trading.MerchantOffer;

/** Stand-in for Minecraft's VillagerTrades: holds the ItemListing trade factory type. */
public class VillagerTrades {
    /** Stand-in for Minecraft's VillagerTrades.ItemListing: makes one offer for a trader. */
    public interface ItemListing {
        @Nullable MerchantOffer m_213663_(Entity trader, RandomSource random);
    }
}
