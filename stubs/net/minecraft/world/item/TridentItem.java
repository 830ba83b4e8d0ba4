package net.minecraft.world.item;

/** Stand-in for Minecraft's TridentItem. */
public class TridentItem extends Item implements Vanishable {
    public TridentItem(Properties properties) { super(properties); }

    @Override
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.SPEAR; }

    @Override
    public int m_8105_(ItemStack stack) { return 72000; }

    @Override
    public int m_6473_() { return 1; }
}
