package net.minecraft.world.item;

/** Stand-in for Minecraft's SpyglassItem. */
public class SpyglassItem extends Item {
    public SpyglassItem(Properties properties) { super(properties); }

    @Override
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.SPYGLASS; }

    @Override
    public int m_8105_(ItemStack stack) { return 1200; }
}
