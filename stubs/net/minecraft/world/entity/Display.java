package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Display: a display entity; its display settings are kept as the saved tag data they came from. */
public abstract class Display extends Entity {
    private CompoundTag data = new CompoundTag();

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    /**
     * The loaded tag is written back unread, so a later item change is not saved, unlike
     * Minecraft.
     */
    @Override protected void m_7378_(CompoundTag tag) { data = tag.m_6426_(); }
    @Override protected void m_7380_(CompoundTag tag) { tag.m_128391_(data); }

    /** Stand-in for Minecraft's Display.BlockDisplay. */
    public static class BlockDisplay extends Display {
        public BlockDisplay(EntityType<?> type, Level level) { super(type, level); }
    }

    /** Stand-in for Minecraft's Display.ItemDisplay: shows one item stack (slot 0). */
    public static class ItemDisplay extends Display {
        private ItemStack item = ItemStack.f_41583_;

        public ItemDisplay(EntityType<?> type, Level level) { super(type, level); }

        @Override
        public SlotAccess m_141942_(int slot) {
            if (slot != 0) return SlotAccess.f_147290_;
            return new SlotAccess() {
                public ItemStack m_142196_() { return item; }
                public boolean m_142104_(ItemStack stack) { item = stack; return true; }
            };
        }
    }

    /** Stand-in for Minecraft's Display.TextDisplay. */
    public static class TextDisplay extends Display {
        public TextDisplay(EntityType<?> type, Level level) { super(type, level); }

        /** Stand-in for Minecraft's TextDisplay.TextRenderState: the text as it is drawn (drawing does nothing here). */
        public record TextRenderState() { }
    }
}
