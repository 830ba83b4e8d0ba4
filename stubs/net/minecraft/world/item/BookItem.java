package net.minecraft.world.item;

/** Stand-in for Minecraft's BookItem. */
public class BookItem extends Item {
    public BookItem(Properties properties) { super(properties); }

    @Override
    public boolean m_8120_(ItemStack stack) { return stack.m_41613_() == 1; }

    @Override
    public int m_6473_() { return 1; }
}
