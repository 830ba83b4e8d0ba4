package net.minecraft.world.item;

/** Stand-in for Minecraft's EmptyMapItem. */
public class EmptyMapItem extends ComplexItem {
    public EmptyMapItem(Properties properties) { super(properties); }
}
