package net.minecraft.world.item;

/** Stand-in for Minecraft's InstrumentItem. */
public class InstrumentItem extends Item {
    /**
     * Use duration stays 0 here; the game reads it from the horn's instrument.
     */
    public InstrumentItem(Properties properties) { super(properties); }

    @Override
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.TOOT_HORN; }
}
