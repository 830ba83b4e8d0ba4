package net.minecraft.world.item;

/** Stand-in for Minecraft's PotionItem. */
public class PotionItem extends Item {
    public PotionItem(Properties properties) { super(properties); }

    @Override
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.DRINK; }

    @Override
    public int m_8105_(ItemStack stack) { return 32; }
}
