package net.minecraft.world.item;

/** Stand-in for Minecraft's BrushItem. */
public class BrushItem extends Item {
    public BrushItem(Properties properties) { super(properties); }

    @Override
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.BRUSH; }

    @Override
    public int m_8105_(ItemStack stack) { return 200; }
}
