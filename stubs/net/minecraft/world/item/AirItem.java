package net.minecraft.world.item;

/** Stand-in for Minecraft's AirItem: the item of the empty stack. */
public class AirItem extends Item {
    /**
     * Minecraft's AirItem also takes the air block in its constructor; this one takes only
     * properties.
     */
    public AirItem(Properties properties) { super(properties); }
}
