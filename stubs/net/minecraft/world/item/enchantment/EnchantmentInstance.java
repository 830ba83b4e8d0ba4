package net.minecraft.world.item.enchantment;

import net.minecraft.util.random.WeightedEntry;

/** Stand-in for Minecraft's EnchantmentInstance: an enchantment at a level, weighted by its rarity. */
public class EnchantmentInstance extends WeightedEntry.IntrusiveBase {
    public final Enchantment f_44947_;
    public final int f_44948_;

    public EnchantmentInstance(Enchantment enchantment, int level) {
        super(enchantment.m_44699_().m_44716_());
        this.f_44947_ = enchantment; this.f_44948_ = level;
    }
}
