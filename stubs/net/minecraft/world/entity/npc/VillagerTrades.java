package net.minecraft.world.entity.npc;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.trading.MerchantOffer;

/** Stand-in for Minecraft's VillagerTrades: holds the ItemListing trade factory type and the trades by profession and level (empty here). */
public class VillagerTrades {
    /**
     * Empty in this stub; Minecraft fills it per profession.
     */
    public static final Map<VillagerProfession, Int2ObjectMap<ItemListing[]>> f_35627_ = new HashMap<>();

    /** Stand-in for Minecraft's VillagerTrades.ItemListing: makes one offer for a trader. */
    public interface ItemListing {
        @Nullable MerchantOffer m_213663_(Entity trader, RandomSource random);
    }
}
