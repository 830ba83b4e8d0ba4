package net.minecraft.world.item.trading;

import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's MerchantOffer: a villager trade with its uses, price changes and experience. */
public class MerchantOffer {
    private final ItemStack baseCostA, costB, result;
    /**
     * Unlike the game's class, demand and xp change only through the constructor here: the game's
     * demand updates, restocks and reward flags are absent.
     */
    private int uses, maxUses, specialPriceDiff, demand, xp;
    private float priceMultiplier;

    public MerchantOffer(ItemStack costA, ItemStack result, int maxUses, int xp, float priceMultiplier) { this(costA, ItemStack.f_41583_, result, maxUses, xp, priceMultiplier); }

    public MerchantOffer(ItemStack costA, ItemStack costB, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(costA, costB, result, 0, maxUses, xp, priceMultiplier, 0);
    }

    public MerchantOffer(ItemStack costA, ItemStack costB, ItemStack result, int uses, int maxUses, int xp, float priceMultiplier, int demand) {
        this.baseCostA = costA; this.costB = costB; this.result = result; this.uses = uses; this.maxUses = maxUses;
        this.xp = xp; this.priceMultiplier = priceMultiplier; this.demand = demand;
    }

    public ItemStack m_45352_() { return baseCostA; }

    public ItemStack m_45358_() {
        int count = baseCostA.m_41613_();
        int extra = Math.max(0, Mth.m_14143_(count * demand * priceMultiplier));
        return baseCostA.m_255036_(Mth.m_14045_(count + extra + specialPriceDiff, 1, baseCostA.m_41741_()));
    }

    public ItemStack m_45364_() { return costB; }

    public ItemStack m_45368_() { return result; }

    public int m_45371_() { return uses; }

    public int m_45373_() { return maxUses; }

    public void m_45375_() { uses++; }

    public boolean m_45380_() { return uses >= maxUses; }

    public int m_45377_() { return specialPriceDiff; }

    public void m_45359_(int diff) { specialPriceDiff = diff; }

    public int m_45379_() { return xp; }

}
