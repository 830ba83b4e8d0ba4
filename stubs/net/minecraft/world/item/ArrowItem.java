package net.minecraft.world.item;

/** Stand-in for Minecraft's ArrowItem. */
public class ArrowItem extends Item {
    /**
     * Unlike Minecraft's, this stub has no method to create an arrow entity.
     */
    public ArrowItem(Properties properties) { super(properties); }
}
