package net.minecraft.world.item;

/** Stand-in for Minecraft's Tier: durability, speed, damage and enchantability of a tool material. */
public interface Tier {
    int m_6609_();

    float m_6624_();

    float m_6631_();

    int m_6604_();

    int m_6601_();
}
