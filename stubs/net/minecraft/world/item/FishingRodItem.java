package net.minecraft.world.item;

/** Stand-in for Minecraft's FishingRodItem. */
public class FishingRodItem extends Item implements Vanishable {
    public FishingRodItem(Properties properties) { super(properties); }

    @Override
    public int m_6473_() { return 1; }
}
