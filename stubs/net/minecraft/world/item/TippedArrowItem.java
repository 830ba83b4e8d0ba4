package net.minecraft.world.item;

/** Stand-in for Minecraft's TippedArrowItem. */
public class TippedArrowItem extends ArrowItem {
    public TippedArrowItem(Properties properties) { super(properties); }
}
