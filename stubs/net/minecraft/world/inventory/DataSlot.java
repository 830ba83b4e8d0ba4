package net.minecraft.world.inventory;

/** Stand-in for Minecraft's DataSlot: one int a menu keeps. */
public abstract class DataSlot {
    /**
     * Minecraft's DataSlot also tracks changes for syncing; this stub keeps only the value.
     */
    public abstract int m_6501_();

    public abstract void m_6422_(int value);

    /** standalone: a data slot holding its own value. */
    public static DataSlot m_39401_() {
        return new DataSlot() {
            private int value;
            @Override public int m_6501_() { return value; }
            @Override public void m_6422_(int v) { value = v; }
        };
    }
}
